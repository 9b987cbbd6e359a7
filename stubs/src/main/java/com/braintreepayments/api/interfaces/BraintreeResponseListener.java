/*
 * Stand-in for com.braintreepayments.api.interfaces.BraintreeResponseListener (Braintree SDK, not
 * used by this build). Plain payment stand-in.
 */
package com.braintreepayments.api.interfaces;

public interface BraintreeResponseListener<T> {

    void onResponse(T t);
}
