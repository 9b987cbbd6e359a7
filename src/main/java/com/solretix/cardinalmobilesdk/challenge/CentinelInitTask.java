package com.solretix.cardinalmobilesdk.challenge;

import com.solretix.cardinalmobilesdk.internal.listeners.ProcessorListener;
import com.solretix.cardinalmobilesdk.processor.DeviceFingerprintResult;
import com.solretix.shared.cs.utils.ThreeDSStrings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the caller's JWT to the server's init endpoint and reports the session it opens, or the
 * error, to the listener on the UI thread.
 */
public class CentinelInitTask extends ApiTask {

    private final ProcessorListener listener;

    /**
     * @throws JSONException when configJson is not JSON or names no BaseUrl
     */
    public CentinelInitTask(ProcessorListener listener, String jwt, String configJson) throws JSONException {
        this.listener = listener;
        // BaseUrl is joined without a separator, so it must end in a slash.
        url = new JSONObject(configJson).getString("BaseUrl") + "Order/JWT/Init";
        request = new JSONObject()
                .put("ServerJWT", jwt)
                .put("Client", new JSONObject().put("Agent", "SDK").put("Version", ThreeDSStrings.SDKVersion));
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        if (response == null) {
            // A failed call or an unreadable reply is reported as 10206 together with the
            // exception text.
            listener.onInitError(10206, "Init request failed " + failure);
        } else if (response.optInt("ErrorNumber") != 0) {
            listener.onInitError(response.optInt("ErrorNumber"), response.optString("ErrorDescription"));
        } else {
            listener.onDeviceFingerprintResult(new DeviceFingerprintResult(response));
        }
    }
}
