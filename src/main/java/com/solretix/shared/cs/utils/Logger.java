package com.solretix.shared.cs.utils;

import android.util.Log;

import com.solretix.cardinalmobilesdk.processor.ProcessorError;
import com.solretix.emvco.utils.EMVCoError;
import com.solretix.shared.cs.lasso.SdkVariant;

/**
 * Process-wide SDK logger writing to the Android log. Lines are written at once, so flush has
 * nothing left to write.
 */
public class Logger {

    private static Logger instance;
    private SdkVariant sdkVariant;

    private Logger() {
    }

    /**
     * Synchronized so two threads asking at once cannot each create an instance; every caller
     * shares the one logger and its variant.
     */
    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void setSdkVariant(SdkVariant sdkVariant) {
        this.sdkVariant = sdkVariant;
    }

    public void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    public void logError(String tag, String message) {
        error(tag, message);
    }

    public void logError(String tag, EMVCoError error) {
        Log.e(tag, error.getErrorCode() + " - " + error.getErrorDescription());
    }

    public void logException(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }

    /**
     * Logs a processor error together with the SDK variant it happened in.
     */
    public void reportError(String tag, ProcessorError error) {
        // Until setSdkVariant is called the variant is null, and the line then starts with the
        // word "null".
        Log.e(tag, sdkVariant + " " + error.getErrorCode() + " - " + error.getErrorDescription());
    }

    public void flush() {
    }
}
