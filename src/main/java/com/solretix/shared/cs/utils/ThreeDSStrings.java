package com.solretix.shared.cs.utils;

/**
 * Fixed strings of the SDK: its versions and the event types it raises.
 */
public class ThreeDSStrings {

    /**
     * Both versions are fixed here, not read from the build.
     */
    public static final String SDKVersion = "1.0";
    public static final String CardinalVersion = "1.0";
    /**
     * The upper-case word is the event type string itself.
     */
    public static final String ERROR_TYPE_CANCEL = "CANCEL";
}
