package com.solretix.shared.cs.lasso;

/**
 * Which SDK flavour is running; named in log lines.
 */
public enum SdkVariant {
    CARDINAL
}
