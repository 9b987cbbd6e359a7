/*
 * Gson body with an email, plus a calling code and a reset mode that both default to 0.
 */
package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

data class RequestPasswordResetBean(

    @SerializedName("Email")
    var email: String,

    @SerializedName("CallingCode")
    val callingCode: Int = 0,

    @SerializedName("ResetMode")
    val resetMode: Int = 0,

    @SerializedName("FamilyId")
    val familyId: String
)
