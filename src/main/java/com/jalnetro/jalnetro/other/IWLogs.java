package com.jalnetro.jalnetro.other;

import android.util.Log;

import com.jalnetro.jalnetro.BuildConfig;

/**
 * Log wrappers. Debug and info lines are written only in debug builds; warnings and errors always.
 */
public class IWLogs {

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        if (BuildConfig.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.i(tag, String.valueOf(msg));
    }

    /**
     * Warnings and errors are kept in release builds too, so they must not hold personal data.
     */
    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
