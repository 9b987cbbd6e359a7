package com.solretix.cardinalmobilesdk.challenge;

import android.content.Context;

import com.solretix.shared.cs.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits this device's data to the device fingerprint URL, with a reference (a consumer session
 * id or a card BIN) when one is given. Creating the task sends it; nobody waits for the answer,
 * so a failure is only logged.
 */
public class DeviceFingerprintSubmitTask extends ApiTask {

    private static final String TAG = "DeviceFingerprintSubmitTask";

    public DeviceFingerprintSubmitTask(Context context, String url) {
        // With no reference the Reference key is left out of the request, since JSONObject.put
        // with a null value removes the key.
        this(context, url, null);
    }

    public DeviceFingerprintSubmitTask(Context context, String url, String reference) {
        this.url = url;
        try {
            request = new JSONObject()
                    .put("Reference", reference)
                    .put("AppId", context.getPackageName())
                    .put("Device", device());
            // The request goes out from the constructor, so creating the task is enough. A
            // JSONException skips execute and nothing is sent.
            execute();
        } catch (JSONException e) {
            Logger.getInstance().logException(TAG, "Device fingerprint submit not sent", e);
        }
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // A missing ErrorNumber reads as 0 through optInt, so it counts as success.
        if (response == null || response.optInt("ErrorNumber") != 0) {
            Logger.getInstance().error(TAG, "Device fingerprint submit failed " + (response == null ? failure : response.optString("ErrorDescription")));
        }
    }
}
