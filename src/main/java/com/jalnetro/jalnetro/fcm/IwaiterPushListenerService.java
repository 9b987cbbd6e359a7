/*
 * Handles push events from the messaging service. A new token is handed to FCMHelper, which saves
 * it with the current app version. A data message must carry numeric orderId and restauranId
 * values and may carry an ordersAt JSON array. These values become extras in an Intent for
 * MainActivity, which a high-priority notification opens when tapped. Any parsing failure is
 * logged and the message is dropped without a notification.
 */
package com.jalnetro.jalnetro.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWLogs;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class IwaiterPushListenerService extends FirebaseMessagingService {
    private static final String TAG = "IwaiterPushListenerService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        new FCMHelper(this).register();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages without a data map are dropped.
        if (remoteMessage != null && remoteMessage.getData() != null) {
            Map<String, String> messageData = remoteMessage.getData();
            try {
                // A missing key makes requireNonNull throw, and a non-numeric value makes valueOf
                // throw. Both fall into the catch below, so no notification is shown.
                int orderId = Integer.valueOf(Objects.requireNonNull(messageData.get("orderId")));
                int restaurantId = Integer.valueOf(Objects.requireNonNull(messageData.get("restauranId")));
                // ordersAt is optional and may come back null, in which case the extra is null
                // too.
                ArrayList<Integer> ordersAt = getOrdersAt(messageData.get("ordersAt"));
                sendNotification(messageData.get("alert"), orderId, restaurantId, ordersAt);
            } catch (Exception e) {
                IWLogs.e(TAG, "Could not parse FCM message: " + e.toString());
            }
        }
    }

    private void sendNotification(String messageBody, int orderId, int restaurantId, ArrayList<Integer> ordersAt) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already on top, it gets this Intent through onNewIntent instead of a
        // new instance, and activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DELAYED_ORDER_ID", orderId);
        intent.putExtra("EXTRA_DELAYED_RESTAURANT_ID", restaurantId);
        intent.putIntegerArrayListExtra("ORDERS_AT", ordersAt);
        // The order id as request code gives each order its own PendingIntent; FLAG_CANCEL_CURRENT
        // only replaces an earlier one for the same order.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, orderId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Channel id 101 must match the channel created below for Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "101")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));
        notificationBuilder.setContentIntent(pendingIntent);

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only once; if it already exists, its settings are left as
            // they are.
            if (notificationManager != null && notificationManager.getNotificationChannel("101") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("101",
                        "OrderYoYo", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (notificationManager != null) {
            // Using the order id as the notification id makes a new message for the same order
            // replace the old one.
            notificationManager.notify(orderId, notificationBuilder.build());
        }
    }

    /**
     * Returns null for a null string, an empty array, or text that isn't a JSON array; for
     * "[12,15]" it returns [12, 15]. A non-integer element stops the loop with a JSONException,
     * and the elements read before it are still returned.
     */
    private ArrayList<Integer> getOrdersAt(String ordersAtString) {
        ArrayList<Integer> ordersAt = null;
        if (ordersAtString != null) {
            try {
                JSONArray ordersAtArray = new JSONArray(ordersAtString);
                if (ordersAtArray.length() > 0) {
                    ordersAt = new ArrayList<>();
                    for (int arrayIndex = 0; arrayIndex < ordersAtArray.length(); arrayIndex++) {
                        ordersAt.add(ordersAtArray.getInt(arrayIndex));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ordersAt;
    }
}
