/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase SDK, not used by
 * this build). Plain push stand-in: nothing connects to a push server; a subclass gets a token or
 * a message only when a caller (a test) hands it one.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
