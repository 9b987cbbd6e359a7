/*
 * Parses a card removal reply into a result flag, one error text, an error list and a numeric
 * code.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

data class RemoveCreditCardBean(
    @SerializedName("result")
    var result: Boolean,

    @SerializedName("error")
    var error: String,

    @SerializedName("errors")
    var errors: Array<String> = arrayOf(),

    @SerializedName("errorCode")
    var errorCode: Int
)
