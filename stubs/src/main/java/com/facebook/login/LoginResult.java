/*
 * Stand-in for com.facebook.login.LoginResult (Facebook SDK, not used by this build).
 * Plain sign-in stand-in: only a test's own call makes one.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
