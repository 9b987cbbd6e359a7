package com.jalnetro.jalnetro.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Pojo class for user info
 */
data class UserInfoBean(
    @SerializedName("Token")
    var token: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("email")
    var email: String,
    @SerializedName("firstName")
    var firstName: String,
    @SerializedName("lastName")
    var lastName: String,
    @SerializedName("zipCode")
    var zipCode: String,
    @SerializedName("address")
    var address: String,

    @SerializedName("address2")
    var floor: String,
    @SerializedName("phone")
    var phone: String,
    @SerializedName("visitorId")
    var visitorId: Double,

    @SerializedName("optIn")
    var optIn : Boolean,
    @Expose
    @SerializedName("optInOptions")
    var optInOptions: OptInOptionBean,


    @SerializedName("result")
    var result: Boolean,
    @SerializedName("error")
    var error: String,
    @SerializedName("errors")
    var errors: Array<String> = emptyArray(),

    @SerializedName("errorCode")
    var errorCode: Int
)
