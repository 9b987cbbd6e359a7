/*
 * Stand-in for com.facebook.FacebookException (Facebook SDK, not used by this build).
 * Plain sign-in stand-in.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
