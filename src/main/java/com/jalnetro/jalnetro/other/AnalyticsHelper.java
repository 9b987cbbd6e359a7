package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Screen and action events, reported through Firebase Analytics.
 */
public class AnalyticsHelper {

    private static AnalyticsHelper sInstance;

    private final FirebaseAnalytics mFirebaseAnalytics;

    private AnalyticsHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (sInstance == null) {
            // The first context's application context is kept. Later contexts are ignored.
            sInstance = new AnalyticsHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public void sendScreenName(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        mFirebaseAnalytics.logEvent("screen_view", params);
    }

    /**
     * param may be null, in which case the event is sent without parameters.
     */
    public void logEvent(String event, String param) {
        Bundle params = new Bundle();
        if (param != null) {
            params.putString("param", param);
        }
        mFirebaseAnalytics.logEvent(toEventName(event), params);
    }

    public void logEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        mFirebaseAnalytics.logEvent(toEventName(category), params);
    }

    /**
     * Firebase event names hold only letters, digits and underscores, at most 40 of them: "Thanks
     * Screen" becomes "Thanks_Screen".
     */
    static String toEventName(String name) {
        // Runs of other characters become one underscore. "  Add to basket! " becomes
        // "Add_to_basket_".
        String eventName = name.trim().replaceAll("[^A-Za-z0-9_]+", "_");
        // Longer names are cut, so two names sharing their first 40 characters report as one
        // event.
        return eventName.length() > 40 ? eventName.substring(0, 40) : eventName;
    }
}
