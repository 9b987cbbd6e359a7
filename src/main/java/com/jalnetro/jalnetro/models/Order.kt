package com.jalnetro.jalnetro.models

import com.google.gson.annotations.SerializedName

/**
 * One order of the user's history. Money in currency units; creationDate as
 * "yyyy-MM-dd'T'HH:mm:ss.SSS" plus a trailing "Z" (see ReorderUtils.getFormattedDate).
 */
data class Order(
    @SerializedName("orderId")
    val orderId: Long,
    @SerializedName("creationDate")
    val creationDate: String,
    @SerializedName("restaurantId")
    val restaurantId: Int,
    @SerializedName("restaurantName")
    val restaurantName: String?,
    @SerializedName("isDelivery")
    val isDelivery: Boolean,
    @SerializedName("isTakeaway")
    val isTakeaway: Boolean,
    @SerializedName("isCancel")
    val isCancel: Boolean,
    @SerializedName("refund")
    val refund: Double,
    @SerializedName("pickupTime")
    val pickupTime: String?,
    @SerializedName("asap")
    val asap: Boolean,
    @SerializedName("customizeOrder")
    val customizeOrder: String?,
    @SerializedName("orderTotal")
    val orderTotal: Double,
    @SerializedName("deliveryAmount")
    val deliveryAmount: Double,
    @SerializedName("paymentFee")
    val paymentFee: Double,
    @SerializedName("paymentTypeId")
    val paymentTypeId: Int,
    @SerializedName("paymentSubType")
    val paymentSubType: String?,
    @SerializedName("promoCode")
    val promoCode: String?,
    @SerializedName("promoCodeDiscountPercent")
    val promoCodeDiscountPercent: String?,
    @SerializedName("specialOfferTypeId")
    val specialOfferTypeId: Int,
    @SerializedName("specialOfferDiscountPercent")
    val specialOfferDiscountPercent: Int,
    @SerializedName("specialOfferDiscountAmount")
    val specialOfferDiscountAmount: Double,
    @SerializedName("items")
    val items: ArrayList<Item>
)
