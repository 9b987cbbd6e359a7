package com.solretix.cardinalmobilesdk.models;

/**
 * Outcome of a transaction as reported to the caller.
 */
public enum CardinalActionCode {
    SUCCESS,
    FAILURE,
    ERROR,
    CANCEL
}
