package com.solretix.cardinalmobilesdk.models;

import org.json.JSONObject;

/**
 * Server answer to init: the URL that takes device data submissions (BIN, consumer session) and
 * the device fingerprint details. deviceFingerprintUrl is null when the server sent none.
 */
public class InitResponse {

    public final String deviceFingerprintUrl;
    public final DeviceFingerprint deviceFingerprint;

    public InitResponse(JSONObject json) {
        // The null fallback keeps "no URL" apart from an empty one; plain optString would give "".
        deviceFingerprintUrl = json.optString("DeviceFingerprintUrl", null);
        JSONObject fingerprint = json.optJSONObject("DeviceFingerprint");
        // A missing DeviceFingerprint object becomes an empty one, so deviceFingerprint is never
        // null.
        deviceFingerprint = new DeviceFingerprint(fingerprint != null ? fingerprint : new JSONObject());
    }

    public String getDeviceFingerprintUrl() {
        return deviceFingerprintUrl;
    }

    public DeviceFingerprint getDeviceFingerprint() {
        return deviceFingerprint;
    }
}
