package com.solretix.cardinalmobilesdk.processor;

import com.solretix.emvco.utils.EMVCoError;

/**
 * An error of the processor layer; the same number and description as an EMVCoError.
 */
public class ProcessorError extends EMVCoError {

    public ProcessorError(int errorCode, String errorDescription) {
        // Adds no state; getErrorCode returns the number passed here.
        super(errorCode, errorDescription);
    }
}
