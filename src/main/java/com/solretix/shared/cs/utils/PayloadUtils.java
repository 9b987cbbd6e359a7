package com.solretix.shared.cs.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Decodes the challenge payload a caller passes to continueTransaction: Base64 of UTF-8 JSON.
 */
public class PayloadUtils {

    /**
     * @throws UnsupportedEncodingException when the payload is not Base64
     */
    public static String decode(String payload) throws UnsupportedEncodingException {
        // Base64.decode throws the unchecked IllegalArgumentException on malformed input; it is
        // turned into the checked exception so callers handle a single declared type.
        try {
            return new String(Base64.decode(payload, Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException("Payload is not Base64: " + e.getMessage());
        }
    }
}
