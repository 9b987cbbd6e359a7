/*
 * Stand-in for com.braintreepayments.api.DataCollector (Braintree SDK, not used by this build).
 * Plain payment stand-in: it collects nothing from the device and answers a device-data JSON
 * string holding a random session id.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;

import java.util.UUID;

public class DataCollector {

    public static void collectDeviceData(BraintreeFragment fragment, BraintreeResponseListener<String> listener) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        listener.onResponse("{\"device_session_id\":\"" + sessionId + "\"}");
    }
}
