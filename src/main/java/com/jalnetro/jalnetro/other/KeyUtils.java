package com.jalnetro.jalnetro.other;

/**
 * Keys the build supplies to third-party services. The Firebase key is a placeholder, like the
 * project and application ids next to it in IWaiterApplication.
 */
public class KeyUtils {

    private static final String FIREBASE_API_KEY = "YOUR_FIREBASE_API_KEY";

    /**
     * Always returns the constant above; nothing at run time replaces it.
     */
    public static String getApiKey() {
        return FIREBASE_API_KEY;
    }
}
