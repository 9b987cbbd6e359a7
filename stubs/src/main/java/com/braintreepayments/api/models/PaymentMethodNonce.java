/*
 * Stand-in for com.braintreepayments.api.models.PaymentMethodNonce (Braintree SDK, not used by
 * this build). Plain payment stand-in.
 */
package com.braintreepayments.api.models;

public abstract class PaymentMethodNonce {

    private final String nonce;

    protected PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
