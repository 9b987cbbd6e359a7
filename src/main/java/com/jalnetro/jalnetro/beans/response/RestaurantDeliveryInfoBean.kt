/*
 * Reads three nullable delivery amounts from capitalised JSON keys, so a value is null when its
 * key is absent.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.SerializedName

data class RestaurantDeliveryInfoBean(
    @SerializedName("MinimumDeliveryFee")
    var minDeliveryFee: Float?,
    @SerializedName("MinimumDeliveryAmount")
    var minDeliveryAmount: Float?,
    @SerializedName("FreeDeliveryFrom")
    var freeDeliveryFrom: Float?
)
