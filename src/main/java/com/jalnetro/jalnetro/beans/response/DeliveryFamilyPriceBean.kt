/*
 * Maps a JSON reply with result and error fields and nested zip code and address sections, each
 * typed by another bean.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson calls this no-arg constructor before filling fields, so errors stays an empty array when
 * its key is missing, and the other fields stay null.
 */
class DeliveryFamilyPriceBean {


    @SerializedName("result")
    @Expose
    val result: Boolean? = null

    @SerializedName("error")
    @Expose
    val error: String? = null

    @SerializedName("errors")
    @Expose
    var errors = arrayOf<String>()

    @SerializedName("errorCode")
    @Expose
    val errorCode: Int? = null

    @SerializedName("ZipCodeResponse")
    @Expose
    val zipCodeResponse: CheckZipCodeBean? = null

    @SerializedName("AddressResponse")
    @Expose
    val addressResponse: DeliveryZoneRadiusBean.AddressResponse? = null
}
