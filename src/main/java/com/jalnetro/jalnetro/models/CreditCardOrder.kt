/*
 * Groups mutable card-order values; only deviceData and the isThreeDs flag must be non-null.
 */
package com.jalnetro.jalnetro.models

data class CreditCardOrder(

        var cvv: String?,
        var paymentMethodToken: String?,
        var paymentMethodNonce: String?,
        var isThreeDs: Boolean,
        var deviceData: String
)
