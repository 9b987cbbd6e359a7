/*
 * Wraps a DeliveryFamilyPriceBean, read from the DeliveryPriceReponse key, with a restaurant id
 * and its own result and error fields.
 */
package com.jalnetro.jalnetro.beans.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetDeliveryFamilyPriceBean(
    @SerializedName("RestaurantId")
    @Expose
    var restaurantId: Long,
    @SerializedName("DeliveryPriceReponse")
    @Expose
    var deliveryPriceResponse: DeliveryFamilyPriceBean,
    @SerializedName("result")
    var result: Boolean,
    @SerializedName("error")
    var error: String?,
    @SerializedName("errors")
    var errors: Array<String> = arrayOf(),
    @SerializedName("errorCode")
    var errorCode: Int
)
