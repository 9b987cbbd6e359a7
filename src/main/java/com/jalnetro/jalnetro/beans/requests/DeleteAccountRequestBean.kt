/*
 * Holds one password that Gson writes to JSON under the "Password" key.
 */
package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

data class DeleteAccountRequestBean (
    @SerializedName("Password")
    val password: String
)
