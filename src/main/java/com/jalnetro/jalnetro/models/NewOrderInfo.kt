package com.jalnetro.jalnetro.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the payment fee calculation. amount is the basket in currency units after category
 * discounts, special offer and promo code, without delivery and fees; the fees are computed on it.
 */
data class NewOrderInfo(
    @SerializedName("restaurantId")
    val restaurantId: Long,
    @SerializedName("amount")
    val amount: Double,
    @SerializedName("isDelivery")
    val isDelivery: Boolean
)
