/*
 * Stand-in for com.braintreepayments.api.models.ThreeDSecureRequest (Braintree SDK, not used by
 * this build). Plain payment stand-in: it holds the request fields; the stand-in sends them nowhere.
 */
package com.braintreepayments.api.models;

public class ThreeDSecureRequest {

    public static final String VERSION_2 = "2";

    private String nonce;
    private String amount;
    private String email;
    private String versionRequested;

    public ThreeDSecureRequest nonce(String nonce) {
        this.nonce = nonce;
        return this;
    }

    public ThreeDSecureRequest amount(String amount) {
        this.amount = amount;
        return this;
    }

    public ThreeDSecureRequest email(String email) {
        this.email = email;
        return this;
    }

    public ThreeDSecureRequest versionRequested(String versionRequested) {
        this.versionRequested = versionRequested;
        return this;
    }
}
