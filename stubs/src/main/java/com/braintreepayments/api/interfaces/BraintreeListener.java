/*
 * Stand-in for com.braintreepayments.api.interfaces.BraintreeListener (Braintree SDK, not used by
 * this build). Plain payment stand-in: the marker type of what BraintreeFragment.addListener takes.
 */
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
