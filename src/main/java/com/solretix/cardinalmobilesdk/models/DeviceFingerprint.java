package com.solretix.cardinalmobilesdk.models;

import org.json.JSONObject;

/**
 * The device fingerprint part of an init response: where to send the device data and which
 * organisation and session it belongs to.
 */
public class DeviceFingerprint {

    private final String orgUnitId;
    private final String referenceId;
    private final String url;

    /**
     * optString gives "" for a missing key, so each field is "" when the init answer lacked it and
     * the getters never return null.
     */
    public DeviceFingerprint(JSONObject json) {
        orgUnitId = json.optString("OrgUnitId");
        referenceId = json.optString("ReferenceId");
        url = json.optString("Url");
    }

    public String getOrgUnitId() {
        return orgUnitId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getUrl() {
        return url;
    }
}
