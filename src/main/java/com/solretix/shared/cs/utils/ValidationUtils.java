package com.solretix.shared.cs.utils;

/**
 * String checks used by the message validators; null fails every check.
 */
public class ValidationUtils {

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Unlike isNotEmpty, a blank string fails: "   " passes isNotEmpty but not hasText.
     */
    public static boolean hasText(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * Exact length with no trimming: "abc" passes for 3, fails for 2 or 4.
     */
    public static boolean hasLength(String value, int length) {
        return value != null && value.length() == length;
    }
}
