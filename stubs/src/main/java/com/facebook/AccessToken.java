/*
 * Stand-in for com.facebook.AccessToken (Facebook SDK, not used by this build).
 * Plain sign-in stand-in: only a test's own call makes one.
 */
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
