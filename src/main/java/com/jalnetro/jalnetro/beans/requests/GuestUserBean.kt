package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

/**
 * Contact details of a customer who orders without an account; the answer carries a guest token.
 */
data class GuestUserBean(
    @SerializedName("name")
    val name: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("address2")
    val floor: String,
    @SerializedName("zipCode")
    val zipCode: String,
    @SerializedName("FamilyId")
    val familyId: Long
) {
    /**
     * Declared outside the constructor, so it starts false and must be set after creation. The
     * contact form sets it from the yes button.
     */
    @SerializedName("OptIn")
    var optIn: Boolean = false
}
