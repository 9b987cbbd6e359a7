package com.solretix.cardinalmobilesdk.models;

import com.solretix.shared.userinterfaces.UiCustomization;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings given to CardinalProcessor.configure. baseUrl is the address of the 3-D Secure server;
 * it must end with a slash because the endpoint paths are appended to it.
 */
public class CardinalConfigurationParameters {

    /**
     * Has no getter; it reaches the processor only through the BaseUrl key of getJSON.
     */
    private String baseUrl;
    private boolean enableDFSync;
    private boolean enableQuickAuth;
    // Milliseconds the device fingerprint task waits for the server
    private int timeout = 8000;
    /**
     * There is no setter, so getUICustomization always returns this one instance and callers
     * customise it in place.
     */
    private UiCustomization uiCustomization = new UiCustomization();

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setEnableDFSync(boolean enableDFSync) {
        this.enableDFSync = enableDFSync;
    }

    public boolean isEnableDFSync() {
        return enableDFSync;
    }

    public boolean isEnableQuickAuth() {
        return enableQuickAuth;
    }

    public int getTimeout() {
        return timeout;
    }

    public UiCustomization getUICustomization() {
        return uiCustomization;
    }

    /**
     * A null baseUrl leaves the key out, which the init task reports as an init error.
     */
    public JSONObject getJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("BaseUrl", baseUrl);
            json.put("EnableDFSync", enableDFSync);
            json.put("EnableQuickAuth", enableQuickAuth);
            json.put("Timeout", timeout);
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which none of these values are
        }
        return json;
    }
}
