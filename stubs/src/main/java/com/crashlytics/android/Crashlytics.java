/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK, not used by this build).
 * Plain crash-reporting stand-in: log() writes the line to the device log; nothing is uploaded.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
