package com.solretix.cardinalmobilesdk.models;

/**
 * Result handed to the caller's receivers: the action code plus an error number and description
 * (0 and "" when there is no error).
 */
public class ValidateResponse {

    public final boolean validated;
    public final CardinalActionCode actionCode;
    public final int errorNumber;
    public final String errorDescription;

    /**
     * No checks are made: a null actionCode or description is stored as given.
     */
    public ValidateResponse(boolean validated, CardinalActionCode actionCode, int errorNumber, String errorDescription) {
        this.validated = validated;
        this.actionCode = actionCode;
        this.errorNumber = errorNumber;
        this.errorDescription = errorDescription;
    }
}
