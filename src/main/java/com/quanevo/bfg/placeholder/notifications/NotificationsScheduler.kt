/*
 * Schedules local notifications through AlarmManager and forwards taps on them to native code.
 * scheduleNotification packs title, text and id into a broadcast for NotificationPublisher, which
 * posts the notification and puts the id on the GameActivity launch intent. The ActivityObserver
 * callbacks onCreate and onNewIntent read that id back and push it as message 9000 to
 * GameActivity's native message processor. cancelAllNotifications clears posted notifications and,
 * from API 34, this app's pending alarms.
 */
package com.quanevo.bfg.placeholder.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.billing.ActivityObserver
import com.quanevo.cc5.BuildConfig

class NotificationsScheduler : ActivityObserver() {
    override fun onCreate() {
        val gameActivity: GameActivity? = GameActivity.getGameActivity()
        val intent = gameActivity?.intent
        var notificationId = intent?.getStringExtra(NotificationPublisher.NOTIFICATION_ID)
        // A missing extra becomes empty and empty ids are ignored, so a normal launch pushes
        // nothing.
        if (notificationId == null) {
            notificationId = ""
        }
        if (notificationId.isNotEmpty()) {
            onNotificationClickCallback(notificationId)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        var notificationId = intent?.getStringExtra(NotificationPublisher.NOTIFICATION_ID)
        if (notificationId == null) {
            notificationId = ""
        }
        if (notificationId.isNotEmpty()) {
            onNotificationClickCallback(notificationId)
        }
    }

    fun onNotificationClickCallback(notifId: String) {
        // 9000: message id of a notification click for the native side
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
            9000,
            notifId
        )
    }

    companion object staticFields {
        @JvmStatic
        fun cancelAllNotifications() {
            val context = App.getApp()
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as
                    NotificationManager
            notificationManager.cancelAll()
            // Alarms not yet fired are cancelled too (AlarmManager.cancelAll exists from API 34 on).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancelAll()
            }
        }

        @JvmStatic
        fun scheduleNotification(startInSec: Long, periodInSec: Long, title: String, text: String,
                                 notifId: String) {
            // With the build flag LOCAL_NOTIFICATION off, nothing is scheduled.
            if (!BuildConfig.LOCAL_NOTIFICATION) {
                return
            }

            val context = App.getApp()
            val notificationIntent = Intent(context, NotificationPublisher::class.java)
            // An empty title leaves the extra unset, so the publisher reads null and the
            // notification has no title.
            if (title.isNotEmpty()) {
                notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, title)
            }
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TEXT, text)
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notifId)

            val contentIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT

            // A request code from the truncated millisecond clock gives each scheduled broadcast
            // its own PendingIntent, so earlier alarms are not replaced.
            val pendingIntent = PendingIntent.getBroadcast(context, System.currentTimeMillis().toInt(),
                    notificationIntent, contentIntentFlags)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // RTC_WAKEUP takes epoch milliseconds, so startInSec is an absolute wall-clock time,
            // not a delay. periodInSec is the window in which the alarm may fire: startInSec 100
            // and periodInSec 300 give a trigger at 100000 ms within a 300000 ms window. The alarm
            // fires once.
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, startInSec * 1000,
                    periodInSec * 1000, pendingIntent)
        }
    }


}
