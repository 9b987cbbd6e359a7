/*
 * Builds a request naming the session from a DeviceFingerprint, with the reference id, org unit
 * and this device's data. When the reply arrives, it becomes exactly one listener call: success,
 * the server's own error, or a local 10216 error when there is no reply.
 */
package com.solretix.cardinalmobilesdk.challenge;

import com.solretix.cardinalmobilesdk.internal.listeners.ProcessorListener;
import com.solretix.cardinalmobilesdk.models.DeviceFingerprint;
import com.solretix.cardinalmobilesdk.processor.ProcessorError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends this device's data for the session named in the init answer and reports success or the
 * error to the listener on the UI thread.
 */
public class DeviceFingerprintTask extends ApiTask {

    private final ProcessorListener listener;

    /**
     * Nothing is sent here; the caller starts the task, and a JSONException from building the
     * request reaches the caller.
     */
    public DeviceFingerprintTask(ProcessorListener listener, DeviceFingerprint deviceFingerprint, int timeout) throws JSONException {
        this.listener = listener;
        this.timeout = timeout;
        url = deviceFingerprint.getUrl();
        request = new JSONObject()
                .put("ReferenceId", deviceFingerprint.getReferenceId())
                .put("OrgUnitId", deviceFingerprint.getOrgUnitId())
                .put("Device", device());
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // A null response means no usable reply; the failure text inherited from ApiTask is
        // appended to the message.
        if (response == null) {
            listener.onDeviceFingerprintError(new ProcessorError(10216, "Device fingerprint failed " + failure));
        } else if (response.optInt("ErrorNumber") != 0) {
            // A non-zero ErrorNumber passes the server's number and description on unchanged; a
            // missing ErrorNumber reads as 0 and counts as success.
            listener.onDeviceFingerprintError(new ProcessorError(response.optInt("ErrorNumber"), response.optString("ErrorDescription")));
        } else {
            listener.onDeviceFingerprintSuccess();
        }
    }
}
