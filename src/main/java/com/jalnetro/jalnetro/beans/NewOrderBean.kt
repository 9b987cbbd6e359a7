/*
 * Order request body that Gson maps to JSON under the names given in @SerializedName. Only items
 * is a constructor parameter. Every other field is a mutable body property that callers set after
 * construction, so the data-class equals, hashCode, toString and copy cover items alone. A copy()
 * therefore resets all other fields to their initial values. Nullable fields stay null until set,
 * and Gson's default settings leave null fields out of the JSON.
 */
package com.jalnetro.jalnetro.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.models.Item
import com.jalnetro.jalnetro.other.Util

data class NewOrderBean(
        @SerializedName("items")
        @Expose
        var items: ArrayList<Item>
)
{
    /**
     * Starts at 0 rather than null, so the key is always written even for a new order.
     */
    @SerializedName("orderId")
    @Expose
    var orderId = 0

    @SerializedName("restaurantId")
    @Expose
    var restaurantId: Long? = null

    @SerializedName("amount")
    @Expose
    var amount: String? = null

    @SerializedName("isDelivery")
    @Expose
    var isDelivery: Boolean? = null

    @SerializedName("isTakeaway")
    @Expose
    var isTakeaway: Boolean? = null

    @SerializedName("deliveryAddress1")
    @Expose
    var deliveryAddress1: String? = null

    @SerializedName("deliveryAddress2")
    @Expose
    var deliveryAddress2: String? = null

    @SerializedName("deliveryPhone")
    @Expose
    var deliveryPhone: String? = null

    @SerializedName("checksum")
    @Expose
    var checksum: String? = null

    /**
     * Defaults to 0 and, like orderId, is never null, so it is always serialized.
     */
    @SerializedName("type")
    @Expose
    var type = 0

    @SerializedName("pickupTime")
    @Expose
    var pickupTime: String? = null

    @SerializedName("deliveryAmount")
    @Expose
    var deliveryAmount: Double? = null

    @SerializedName("paymentFee")
    @Expose
    var paymentFee: Double? = null

    @SerializedName("table")
    @Expose
    var table: Int? = null

    @SerializedName("paidBy")
    @Expose
    var paidBy: Int? = null

    @SerializedName("paymentMethodNonce")
    @Expose
    var paymentMethodNonce: String? = null

    @SerializedName("paymentMethodToken")
    @Expose
    var paymentMethodToken: String? = null

    @SerializedName("paymentSubType")
    @Expose
    var paymentSubType: String? = null

    @SerializedName("deviceData")
    @Expose
    var deviceData: String? = null

    @SerializedName("paymentTypeId")
    @Expose
    var paymentTypeId: Int? = null

    @SerializedName("promoCodeId")
    @Expose
    var promoCodeId: Long? = null

    @SerializedName("customizeOrder")
    @Expose
    var customizeOrder: String? = null

    @SerializedName("promoCodeDiscountAmount")
    @Expose
    var promoCodeDiscountAmount: Double? = null

    @SerializedName("specialOfferId")
    @Expose
    var specialOfferId: Long? = null

    @SerializedName("specialOfferDiscount")
    @Expose
    var specialOfferDiscount: Int? = null

    @SerializedName("specialOfferItemId")
    @Expose
    var specialOfferItemId: Int? = null

    @SerializedName("specialOfferOptionId")
    @Expose
    var specialOfferOptionId: Int? = null

    @SerializedName("isThreeDs")
    @Expose
    var isThreeDs: Boolean? = null

    @SerializedName("mobilePayOrderId")
    @Expose
    var mobilePayOrderId: String? = null

    @SerializedName("mobilePayTransactionId")
    @Expose
    var mobilePayTransactionId: String? = null

    @SerializedName("mobilePaySignature")
    @Expose
    var mobilePaySignature: String? = null

    @SerializedName("asap")
    @Expose
    var asap: Boolean? = null

    @SerializedName("cvv")
    @Expose
    var cvv: String? = null

    /**
     * Fixed at 1 on every new instance unless a caller overwrites it.
     */
    @SerializedName("platform")
    @Expose
    var platform = 1

    /**
     * Computed once per construction by calling Util.getDevInfo().toString(), so each instance,
     * including one made by copy(), takes a fresh snapshot.
     */
    @SerializedName("platformInfo")
    @Expose
    var platformInfo: String = Util.getDevInfo().toString()

}
