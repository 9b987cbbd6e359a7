/*
 * Maps a card reply from JSON through Gson into a masked number, expiry, token, issuing country
 * and card type, plus result and error fields.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Because this is a data class, equality compares errors by array reference, not by array
 * contents.
 */
data class CreditCardBean(
    @SerializedName("maskedNumber")
    var maskedNumber : String?,
    @SerializedName("expDate")
    var expDate : String?,
    @SerializedName("token")
    var token : String?,
    @SerializedName("countryOfIssuance")
    var countryOfIssuance : String?,
    @SerializedName("cardType")
    var cardType : String?,
    @SerializedName("result")
    var result : Boolean,
    @SerializedName("error")
    var error : String,
    @SerializedName("errors")
    var errors : Array<String> = arrayOf(),
    @SerializedName("errorCode")
    var errorCode : Int
)
