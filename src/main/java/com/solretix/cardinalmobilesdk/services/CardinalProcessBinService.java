package com.solretix.cardinalmobilesdk.services;

/**
 * Told once a BIN has been handed to the device fingerprint submission.
 */
public interface CardinalProcessBinService {

    /**
     * Not a sign that the server accepted the BIN, because the submission is not awaited.
     */
    void onComplete();
}
