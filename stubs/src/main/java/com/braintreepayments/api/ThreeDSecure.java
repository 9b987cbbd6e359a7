/*
 * Stand-in for com.braintreepayments.api.ThreeDSecure (Braintree SDK, not used by this build).
 * Plain payment stand-in: no verification happens. Without a test's nonce the fragment's error
 * listeners are told payments are not available; with one, the lookup completes and continuing
 * gives that nonce to the fragment's nonce listeners.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.ThreeDSecureLookupListener;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;

public class ThreeDSecure {

    public static void performVerification(BraintreeFragment fragment, ThreeDSecureRequest request,
                                           ThreeDSecureLookupListener listener) {
        if (BraintreeFragment.getNonceForTest() == null) {
            fragment.answer();
        } else {
            listener.onLookupComplete(request, new ThreeDSecureLookup());
        }
    }

    public static void continuePerformVerification(BraintreeFragment fragment, ThreeDSecureRequest request,
                                                   ThreeDSecureLookup lookup) {
        fragment.answer();
    }
}
