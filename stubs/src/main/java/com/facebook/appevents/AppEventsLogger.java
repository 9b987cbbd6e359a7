/*
 * Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK, not used by this build).
 * Plain analytics stand-in: activateApp reports nothing.
 */
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
