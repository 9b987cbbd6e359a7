package com.jalnetro.jalnetro.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A way to pay with its fee for the order asked about; subtype names the card brand (for example
 * "Visa") and equals CreditCardBean.cardType for a stored card of that brand.
 */
data class PaymentMethod(
    @SerializedName("paymentTypeId")
    val paymentTypeId: Int,
    @SerializedName("subtype")
    val subtype: String,
    @SerializedName("fee")
    val fee: Double
) : Serializable
