/*
 * Stand-in for com.google.firebase.FirebaseApp (Firebase SDK, not used by this build).
 * Plain stand-in: it connects to no Firebase project. It only keeps the application context,
 * which the other Firebase stand-ins (remote config) read.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static Context sApplicationContext;

    private FirebaseApp() {
    }

    /**
     * The name and options are accepted and ignored; every name shares the one context.
     */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        sApplicationContext = context.getApplicationContext();
        return new FirebaseApp();
    }

    /**
     * Context given to initializeApp, or null before it ran. Stand-in only; not a Firebase API.
     */
    public static Context getStandInContext() {
        return sApplicationContext;
    }
}
