/*
 * Stand-in for com.braintreepayments.api.models.ThreeDSecureLookup (Braintree SDK, not used by
 * this build). Plain payment stand-in: an empty lookup, made only when a test set a nonce.
 */
package com.braintreepayments.api.models;

public class ThreeDSecureLookup {
}
