/*
 * Receives the broadcast that an alarm fires and posts a notification from its extras. It makes
 * sure the channel exists, then reads the title, text and id. It wraps a GameActivity launch that
 * carries the id in a PendingIntent, so a tap brings the id back to the game. The extra keys must
 * stay equal to those that NotificationsScheduler writes.
 */
package com.quanevo.bfg.placeholder.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.cc5.R

class NotificationPublisher : BroadcastReceiver() {
    companion object staticFields {
        const val NOTIFICATION_TITLE: String = "NOTIFICATION_TITLE"
        const val NOTIFICATION_TEXT: String = "NOTIFICATION_TEXT"
        const val NOTIFICATION_ID: String = "NOTIFICATION_ID"
        const val CHANNEL_ID: String = "main_channel"
    }

    /**
     * A null context or intent returns without posting anything.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification on a channel that was never created is not shown, so the
            // channel is created on every broadcast before notify.
            val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = context.getString(R.string.notification_channel_description)
            notificationManager.createNotificationChannel(channel)
        }

        val title = intent.getStringExtra(NOTIFICATION_TITLE)
        val text = intent.getStringExtra(NOTIFICATION_TEXT)
        // The id stays a String and is passed unchanged to the tap intent; it is null if the extra
        // is absent.
        val notificationId = intent.getStringExtra(NOTIFICATION_ID)

        val contentIntent = Intent(context, GameActivity::class.java)
        contentIntent.action = Intent.ACTION_MAIN
        // SINGLE_TOP lets a GameActivity already on top get the tap through onNewIntent instead of
        // starting a new instance.
        contentIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        contentIntent.putExtra(NOTIFICATION_ID, notificationId)

        // FLAG_IMMUTABLE is only used from API 23, where it exists; older releases get
        // FLAG_UPDATE_CURRENT.
        val contentIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT

        // The millisecond clock truncated to Int serves as the request code and the notification
        // id, so successive notifications get separate PendingIntents and both stay shown.
        val requestCode = System.currentTimeMillis().toInt()
        val pendingIntent = PendingIntent.getActivity(context, requestCode,
                contentIntent, contentIntentFlags)

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)

        val notification = builder.build()

        notificationManager.notify(requestCode, notification)
    }
}
