/*
 * Stand-in for com.braintreepayments.api.exceptions.InvalidArgumentException (Braintree SDK, not
 * used by this build). Plain payment stand-in.
 */
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }
}
