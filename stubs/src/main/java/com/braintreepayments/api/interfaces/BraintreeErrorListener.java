/*
 * Stand-in for com.braintreepayments.api.interfaces.BraintreeErrorListener (Braintree SDK, not
 * used by this build). Plain payment stand-in.
 */
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener extends BraintreeListener {

    void onError(Exception error);
}
