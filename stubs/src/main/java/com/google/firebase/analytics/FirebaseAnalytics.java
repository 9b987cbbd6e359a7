/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase SDK, not used by this
 * build). Plain stand-in: nothing is sent anywhere; user properties, user id and event names are
 * kept in memory for the life of the process.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final Map<String, String> userProperties = new HashMap<>();
    private final List<String> loggedEvents = new ArrayList<>();
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
    }

    /** Stand-in only: the value last set for a user property. */
    public synchronized String getUserProperty(String name) {
        return userProperties.get(name);
    }

    /** Stand-in only: the user id last set. */
    public synchronized String getUserId() {
        return userId;
    }

    /** Stand-in only: the names of the events logged so far, oldest first. */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }
}
