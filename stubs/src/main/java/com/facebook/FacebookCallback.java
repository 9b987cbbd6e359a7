/*
 * Stand-in for com.facebook.FacebookCallback (Facebook SDK, not used by this build).
 * Plain sign-in stand-in.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
