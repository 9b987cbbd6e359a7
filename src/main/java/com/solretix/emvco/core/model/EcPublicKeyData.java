package com.solretix.emvco.core.model;

/**
 * An EC public key as its two coordinates, each base64url-encoded as in a JWK.
 */
public class EcPublicKeyData {

    /**
     * Stored as given; no decoding or curve check happens here.
     */
    private final String x;
    private final String y;

    public EcPublicKeyData(String x, String y) {
        this.x = x;
        this.y = y;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }
}
