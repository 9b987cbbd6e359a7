/*
 * Holds a single price that Gson reads from the JSON "price" field.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetDeliveryStartPriceBean(
    @SerializedName("price")
    @Expose
    var price: Float
)
