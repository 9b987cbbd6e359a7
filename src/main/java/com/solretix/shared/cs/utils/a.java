package com.solretix.shared.cs.utils;

import android.util.Log;

import com.solretix.emvco.utils.EMVCoError;

/**
 * The short-named face of the SDK logger: a() returns the Logger singleton, which extends this
 * class, so both names write through the same object.
 */
public class a {

    public static a a() {
        return Logger.getInstance();
    }

    public void a(String tag, String message) {
        Log.i(tag, message);
    }

    public void a(String tag, EMVCoError error) {
        Log.e(tag, error.getErrorCode() + " - " + error.getErrorDescription());
    }
}
