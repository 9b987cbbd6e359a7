/*
 * Sends funnel events to Firebase Analytics through one shared instance built lazily from the
 * application context. Each tracking method packs its arguments into a Bundle and logs a single
 * event: fixed names for screens, restaurant choice and confirmed orders, and names passed through
 * AnalyticsHelper.toEventName for free-form events.
 */
package com.jalnetro.jalnetro.other;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnetro.jalnetro.beans.RestaurantBean;

/**
 * Funnel events (screens, restaurant choice, confirmed orders, payment errors), reported through
 * Firebase Analytics.
 */
public class MixpanelHelper {

    /**
     * Set on the first getInstance call and reused for the rest of the process.
     */
    private static MixpanelHelper sInstance;

    private final FirebaseAnalytics mFirebaseAnalytics;

    private MixpanelHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context of later
     * calls is ignored, and only the application context is kept, so no activity is held.
     */
    public static synchronized MixpanelHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MixpanelHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public void trackScreenNameFirebase(Activity activity, String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        // The activity's simple class name, so an instance of a class named MainActivity gives
        // "MainActivity".
        params.putString("screen_class", activity.getClass().getSimpleName());
        mFirebaseAnalytics.logEvent("screen_view", params);
    }

    public void logEventWithoutProps(String event) {
        mFirebaseAnalytics.logEvent(AnalyticsHelper.toEventName(event), new Bundle());
    }

    public void trackRestaurantSelectedEvent(RestaurantBean restaurant) {
        Bundle params = new Bundle();
        params.putLong("restaurant_id", restaurant.getId());
        params.putString("restaurant_name", restaurant.getName());
        mFirebaseAnalytics.logEvent("Restaurant_selected", params);
    }

    /**
     * orderType is "Delivery" or "Takeaway", timeType "ASAP" or "Scheduled".
     */
    public void trackConfirmOrderEvent(int itemCount, double total, boolean fromMyOrders, String orderType,
                                       String timeType, String paymentType, RestaurantBean restaurant) {
        Bundle params = new Bundle();
        params.putInt("items", itemCount);
        params.putDouble("total", total);
        params.putBoolean("reorder", fromMyOrders);
        params.putString("order_type", orderType);
        params.putString("time_type", timeType);
        params.putString("payment_type", paymentType);
        // Without a restaurant the event still goes out, carrying only the order fields and no id,
        // name or currency.
        if (restaurant != null) {
            params.putLong("restaurant_id", restaurant.getId());
            params.putString("restaurant_name", restaurant.getName());
            params.putString("currency", restaurant.getISOCurrencyCode());
        }
        mFirebaseAnalytics.logEvent("Confirm_order", params);
    }

    public void trackEventWithPropertiesFirebase(String event, Bundle params) {
        mFirebaseAnalytics.logEvent(AnalyticsHelper.toEventName(event), params);
    }
}
