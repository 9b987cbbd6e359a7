/*
 * Parses a password reset verification reply: a "Token" string plus the result, error, errors and
 * errorCode fields.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

data class VerifyPasswordResetResponseBean(
    @SerializedName("Token")
    var token: String,
    @SerializedName("result")
    var result: Boolean,
    @SerializedName("error")
    var error: String,

    @SerializedName("errors")
    var errors: Array<String> = arrayOf(),
    @SerializedName("errorCode")
    var errorCode: Int
)
