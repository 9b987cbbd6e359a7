/*
 * Stand-in for com.braintreepayments.api.Card (Braintree SDK, not used by this build).
 * Plain payment stand-in: no card is sent anywhere; see BraintreeFragment for the answer.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.models.CardBuilder;

public class Card {

    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        fragment.answer();
    }
}
