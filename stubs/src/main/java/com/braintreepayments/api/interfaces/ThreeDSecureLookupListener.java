/*
 * Stand-in for com.braintreepayments.api.interfaces.ThreeDSecureLookupListener (Braintree SDK, not
 * used by this build). Plain payment stand-in.
 */
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;

public interface ThreeDSecureLookupListener {

    void onLookupComplete(ThreeDSecureRequest request, ThreeDSecureLookup lookup);
}
