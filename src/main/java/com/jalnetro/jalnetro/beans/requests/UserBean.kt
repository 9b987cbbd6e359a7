package com.jalnetro.jalnetro.beans.requests

import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.beans.OptInOptionBean

/**
 * Body of both UpdateUserInfo calls. Every field is optional: Gson leaves nulls out, so the server
 * changes only what is set. logoutDeviceToken unregisters that device token (logout).
 */
class UserBean {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("phone")
    var phone: String? = null

    @SerializedName("address")
    var address: String? = null

    /**
     * Sent as address2, the same key GuestUserBean uses for the floor.
     */
    @SerializedName("address2")
    var floor: String? = null

    @SerializedName("zipCode")
    var zipCode: String? = null

    /**
     * Nullable rather than Boolean false, so leaving it unset omits it instead of sending false.
     */
    @SerializedName("optIn")
    var optIn: Boolean? = null

    @SerializedName("optInOptions")
    var optInOptions: OptInOptionBean? = null

    @SerializedName("logoutDeviceToken")
    var logoutDeviceToken: String? = null
}
