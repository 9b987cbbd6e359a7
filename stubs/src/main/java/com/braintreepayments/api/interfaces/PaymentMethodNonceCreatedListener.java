/*
 * Stand-in for com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener (Braintree
 * SDK, not used by this build). Plain payment stand-in.
 */
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentMethodNonceCreatedListener extends BraintreeListener {

    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
