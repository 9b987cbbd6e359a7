/*
 * Stand-in for com.braintreepayments.api.models.CardNonce (Braintree SDK, not used by this build).
 * Plain payment stand-in: made only from the nonce a test set on BraintreeFragment.
 */
package com.braintreepayments.api.models;

public class CardNonce extends PaymentMethodNonce {

    public CardNonce(String nonce) {
        super(nonce);
    }
}
