/*
 * Pairs an Int family ID with a device token under the Gson keys "FamilyId" and "DeviceToken".
 */
package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName

data class RegisterDeviceTokenBean(
    @SerializedName("FamilyId")
    val familyId: Int,
    @SerializedName("DeviceToken")
    val deviceToken: String
)
