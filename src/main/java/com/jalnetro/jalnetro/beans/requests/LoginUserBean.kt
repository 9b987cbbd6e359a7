/*
 * Gson body with an email, a password, a second password field, a name and an Int family ID, plus
 * two first/last name fields set separately.
 */
package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

data class LoginUserBean(
    @SerializedName("email") var email: String,
    @SerializedName("password") var password: String,
    @SerializedName("passwordDecode") var passwordDecode: String,
    @SerializedName("name") var name: String,
    @SerializedName("familyId") var familyId: Int
) {
    /**
     * Body properties default to empty strings, so they serialize as "" rather than null and are
     * left out of equals and copy.
     */
    @SerializedName("fb_firstname")
    var fbFirstName: String = ""

    @SerializedName("fb_lastname")
    var fbLastName: String = ""
}
