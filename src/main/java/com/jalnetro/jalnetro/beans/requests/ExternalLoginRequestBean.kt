/*
 * Gson request body that pairs an ID token and a provider name with a Long family ID, plus an
 * opt-in flag set after construction.
 */
package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ExternalLoginRequestBean(
    @SerializedName("IdToken")
    val idToken: String,
    @SerializedName("ExternalProvider")
    val externalProvider: String,
    @SerializedName("FamilyId")
    val familyId: Long
) {
    /**
     * Declared in the class body, so optIn stays false unless set and is left out of the generated
     * equals, hashCode, copy and toString.
     */
    @Expose
    @SerializedName("OptIn")
    var optIn: Boolean = false
}
