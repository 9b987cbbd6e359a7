/*
 * Posts a notification whose tap opens the splash screen, with the message as both short and
 * expanded text. On Android O and later it first makes sure a high-importance channel with the
 * fixed id exists, creating it once with green light and vibration. Each notification gets an id
 * derived from the current time, so earlier ones stay visible unless they were posted within the
 * same second. A null message posts nothing.
 */
package com.jalnetro.jalnetro.other

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat

import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.activity.SplashScreenActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val NOTIFICATION_TAG = "NotificationTag"
const val NOTIFICATION_MSG = "NotificationMsg"

fun sendNotification(context: Context, msg: String?) {

    if (null != msg) {
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationIntent = Intent(context, SplashScreenActivity::class.java)
        // Together these flags bring an existing splash instance to the front instead of stacking
        // a new one.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update the same
        // PendingIntent.
        val pendingIntent =
            PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val NOTIFICATION_CHANNEL_ID = "101"
        val mBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
        mBuilder.setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_launcher)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.ic_launcher
                )
            )
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(msg)
            .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            .setContentIntent(pendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val importance = NotificationManager.IMPORTANCE_HIGH

            // The check avoids re-creating the channel; creating an existing channel would not
            // change its importance anyway.
            if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                val notificationChannel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "OrderYoYo",
                    importance
                )
                notificationChannel.lightColor = Color.GREEN
                notificationChannel.enableVibration(true)
                mNotificationManager.createNotificationChannel(notificationChannel)
            }
        }
        val mNotification = mBuilder.build()
        mNotificationManager.notify(
            createID(), mNotification
        )
    }
}

// Notification id built from the current day of month and time of day
private fun createID(): Int {
    val now = Date()
    // The largest value, day 31 at 23:59:59, is 31235959 and fits in an Int.
    val id = SimpleDateFormat("ddHHmmss", Locale.US).format(now)
    return Integer.parseInt(id)
}
