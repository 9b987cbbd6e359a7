/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase SDK, not used by this build).
 * Plain push stand-in: a message is only its data map, built by whoever delivers it (a test).
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
