/*
 * Builds the push service under Robolectric and hands it data-only messages. It reads the
 * notification posted under id 1001, which matches the order id of the pushes whose result is
 * checked. Through the service it covers the notification's fields, the intent its tap sends and
 * token registration. The tap test then opens MainActivity from that intent and checks it lands on
 * the restaurant's orders.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.fcm.IwaiterPushListenerService;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Order push messages as the push stand-in hands them to the service: the notification, the app
 * opened from it, and a new token.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static IwaiterPushListenerService service() {
        // A fresh service instance is created for each message.
        return Robolectric.buildService(IwaiterPushListenerService.class).create().get();
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static Notification push(String orderId) {
        Map<String, String> data = new HashMap<>();
        data.put("orderId", orderId);
        // The key is used exactly as the service reads it; its value "101" becomes the
        // notification channel id checked below.
        data.put("restauranId", "101");
        // A JSON array as a string, which the tap intent later carries as the integer list [101,
        // 102].
        data.put("ordersAt", "[101,102]");
        data.put("alert", "Your order is on its way");
        service().onMessageReceived(new RemoteMessage(data));
        // Returns null when nothing was posted under 1001, as in the non-numeric id test, which
        // ignores the result.
        return shadowOf(notifications()).getNotification(1001);
    }

    @Test
    public void orderMessageIsShownAsNotification() {
        Notification notification = push("1001");

        assertEquals("Sample Restaurant", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your order is on its way", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("101", notification.getChannelId());
        // The channel is created with high importance, not just named on the notification.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications().getNotificationChannel("101").getImportance());
        assertEquals(Icon.TYPE_BITMAP, notification.getLargeIcon().getType());
    }

    @Test
    public void messageWithoutANumericOrderIdShowsNothing() {
        push("not a number");
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void tapOpensTheOrdersOfTheRestaurant() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Logs in so that the activity opened by the tap has a user and can load the orders.
        AppDriver.backend();
        ProfileUtils.saveUserByUserLogin2Response(context, NetworkService.getInstance(context)
                .loginV2(new LoginV2RequestBean("demo@example.com", "demo1234", 1)).toBlocking().first(), true, false);
        push("1001").contentIntent.send();
        // Sending the PendingIntent records the started activity's intent, which is read back
        // here.
        Intent tap = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1001, tap.getIntExtra("EXTRA_DELAYED_ORDER_ID", 0));
        assertEquals(Arrays.asList(101, 102), tap.getIntegerArrayListExtra("ORDERS_AT"));

        AppDriver app = new AppDriver();
        // The activity is built from the exact intent the notification sent, so its extras drive
        // the navigation.
        app.activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        app.waitForScreen(MyOrdersFragment.class);
        // The restaurant comes from the tap's extras, 101 here.
        assertEquals(101, IWaiterApplication.getInstance().getRestaurantBean().getId());
    }

    @Test
    public void anOlderNotificationStillOpensItsOwnOrder() throws Exception {
        Notification older = push("1001");
        // Posting a second order's notification must not replace the extras the first one's intent
        // carries.
        push("1002");

        older.contentIntent.send();
        Intent tap = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1001, tap.getIntExtra("EXTRA_DELAYED_ORDER_ID", 0));
    }

    @Test
    public void newTokenIsRegisteredForThisAppVersion() {
        service().onNewToken("new-token");
        // Work posted to the main looper by onNewToken runs only after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The saved id is the token read from FirebaseInstanceId, not the string passed to
        // onNewToken.
        assertEquals(token, settings.getFCMRegistrationID());
        // 578 is the app version stored along with the token.
        assertEquals(578, settings.getFCMRegistrationAppVersion());
    }
}
