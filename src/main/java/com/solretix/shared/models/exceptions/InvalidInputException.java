package com.solretix.shared.models.exceptions;

/**
 * Thrown for an argument the SDK cannot work with, such as a null context.
 */
public class InvalidInputException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; the cause is kept for its stack trace.
     */
    public InvalidInputException(String message, Throwable cause) {
        super(message, cause);
    }
}
