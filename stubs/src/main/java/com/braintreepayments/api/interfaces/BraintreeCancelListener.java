/*
 * Stand-in for com.braintreepayments.api.interfaces.BraintreeCancelListener (Braintree SDK, not
 * used by this build). Plain payment stand-in: nothing here ever cancels.
 */
package com.braintreepayments.api.interfaces;

public interface BraintreeCancelListener extends BraintreeListener {

    void onCancel(int requestCode);
}
