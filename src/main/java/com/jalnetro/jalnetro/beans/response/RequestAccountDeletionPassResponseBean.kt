/*
 * Parses the reply to an account deletion password request into a result flag, an error text, an
 * error list and a code.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

/**
 * In a data class, equals and hashCode compare an Array by reference, so two beans with equal
 * error contents still differ.
 */
data class RequestAccountDeletionPassResponseBean(
    @SerializedName("result")
    var result: Boolean,

    @SerializedName("error")
    var error: String,

    @SerializedName("errors")
    var errors: Array<String> = arrayOf(),

    @SerializedName("errorCode")
    var errorCode: Int
)
