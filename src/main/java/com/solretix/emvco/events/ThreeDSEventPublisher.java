package com.solretix.emvco.events;

import com.solretix.shared.cs.utils.Logger;

/**
 * Where the SDK's screens announce events such as the user cancelling. No part of the SDK
 * subscribes to them, so each event is recorded in the log.
 */
public class ThreeDSEventPublisher {

    private static final String TAG = "ThreeDSEventPublisher";
    private static ThreeDSEventPublisher instance;

    /**
     * Synchronized so that concurrent first calls still create one instance.
     */
    public static synchronized ThreeDSEventPublisher getInstance() {
        if (instance == null) {
            instance = new ThreeDSEventPublisher();
        }
        return instance;
    }

    public void publish(String type, ThreeDSEvent event) {
        // Only the type is logged, not the event object.
        Logger.getInstance().logInfo(TAG, "Event " + type);
    }
}
