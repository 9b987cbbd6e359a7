/*
 * Gson body whose constructor takes an email, a password and a Long family ID.
 */
package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

data class LoginV2RequestBean(
    @SerializedName("Email")
    val email: String,
    @SerializedName("Password")
    val password: String,
    @SerializedName("FamilyId")
    val familyId: Long
    ) {
        /**
         * OptIn and name sit in the class body and default to false and "", so equals and copy
         * ignore them.
         */
        @SerializedName("OptIn")
        var optIn: Boolean = false

        @SerializedName("name")
    var name: String = ""
}
