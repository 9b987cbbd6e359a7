package com.solretix.emvco.a.f;

import com.solretix.emvco.events.ThreeDSEvent;
import com.solretix.shared.cs.utils.Logger;

/**
 * Where the SDK's screens announce events such as the user cancelling. No part of the SDK
 * subscribes to them, so each event is recorded in the log.
 */
public class b {

    private static final String TAG = "b";
    private static b instance;

    public static synchronized b a() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    public void a(String type, ThreeDSEvent event) {
        Logger.getInstance().logInfo(TAG, "Event " + type);
    }
}
