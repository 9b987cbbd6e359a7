package com.solretix.cardinalmobilesdk.internal.listeners;

import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.processor.DeviceFingerprintResult;
import com.solretix.cardinalmobilesdk.processor.ProcessorError;

/**
 * How the init and fingerprint tasks and the challenge UI report back to the processor.
 */
public interface ProcessorListener {

    void onInitError(int number, String message);

    void onDeviceFingerprintError(ProcessorError error);

    void onDeviceFingerprintResult(DeviceFingerprintResult result);

    /**
     * Final result of a challenge. UiInteractionManager calls this before the challenge screen
     * hears of the result.
     */
    void onValidated(ValidateResponse validateResponse, String serverJwt);

    void onDeviceFingerprintSuccess();
}
