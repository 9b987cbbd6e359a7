/*
 * Reads an init reply once in the constructor: the consumer session id and the error number, then
 * the same JSON parsed again as an InitResponse.
 */
package com.solretix.cardinalmobilesdk.processor;

import com.solretix.cardinalmobilesdk.models.InitResponse;

import org.json.JSONObject;

/**
 * A successful init answer: the consumer session it opened and the device fingerprint details.
 */
public class DeviceFingerprintResult {

    public final String sessionId;
    private final int errorNumber;
    private final InitResponse initResponse;

    public DeviceFingerprintResult(JSONObject json) {
        // optString gives "" when ConsumerSessionId is absent, and optInt gives 0 for a missing
        // ErrorNumber.
        sessionId = json.optString("ConsumerSessionId");
        errorNumber = json.optInt("ErrorNumber");
        initResponse = new InitResponse(json);
    }

    public String getConsumerSessionId() {
        return sessionId;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public InitResponse getInitResponse() {
        return initResponse;
    }
}
