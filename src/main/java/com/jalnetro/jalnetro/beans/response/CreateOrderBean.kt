/*
 * Maps an order-creation JSON reply through Gson into order ids, a nonce, a result flag and error
 * fields.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Gson fills the untyped transactionId with a Double for a JSON number or a String for JSON text.
 */
data class CreateOrderBean(
    @SerializedName("orderRequestId")
    var orderRequestId : Int?,
    @SerializedName("orderId")
    var orderId : Int?,
    @SerializedName("transactionId")
    var transactionId : Any?,
    @SerializedName("nonceFor3Ds")
    var nonceFor3Ds : String?,
    @SerializedName("result")
    var result : Boolean,
    @SerializedName("error")
    var error : String?,
    @SerializedName("errors")
    var errors : Array<String> = arrayOf(),
    @SerializedName("errorCode")
    var errorCode : Int?
)
