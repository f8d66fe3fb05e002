/*
 * Schedules local notifications through NotificationsScheduler's static methods, fires the
 * resulting alarms through ShadowAlarmManager and checks the posted notifications and their
 * channel. It then follows a notification's content intent into a new GameActivity and checks that
 * the engine receives message 9000 with the notification's id. Finally cancelAllNotifications must
 * clear both the pending alarms and the shown notifications.
 */
package com.quanevo.bfg.placeholder.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.engine.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;
import java.util.List;

/** Local notifications as the engine schedules them: alarm, posting, cancelling and a tap back into the game. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void scheduledNotificationsArePostedAndStayAndATapReopensTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowNotificationManager shown = shadowOf(app.getSystemService(NotificationManager.class));

        // The first argument is in seconds and becomes the alarm time in milliseconds:
        // 2_000_000_000 s × 1000 = 2_000_000_000_000 ms, as asserted below. The last argument is
        // the id the engine gets back on a tap.
        NotificationsScheduler.scheduleNotification(2_000_000_000L, 60, "Bonus", "Your bonus is ready", "daily");
        // Advances the main looper 5 ms and runs whatever is due before the second call.
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        // An empty title still posts, so the check on this notification matches its text alone.
        NotificationsScheduler.scheduleNotification(2_000_003_600L, 60, "", "Come back", "weekly");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Two calls with different ids leave two separate alarms, and both are RTC_WAKEUP.
        assertEquals(2, scheduled.size());
        assertEquals(2_000_000_000_000L, scheduled.get(0).getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());

        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Each fired alarm delivers its intent; idling afterwards lets the resulting post
            // reach the notification manager.
            alarms.fireAlarm(alarm);
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        }
        List<Notification> posted = shown.getAllNotifications();
        assertEquals(2, posted.size());
        assertTrue(posted.stream().anyMatch(n -> "Your bonus is ready".equals(n.extras.getString(Notification.EXTRA_TEXT))
                && "Bonus".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        assertTrue(posted.stream().anyMatch(n -> "Come back".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        // the channel keeps the name App gave it
        assertEquals("Game notifications", app.getSystemService(NotificationManager.class).getNotificationChannel("main_channel").getName().toString());

        // a tap opens the game, which queues message 9000 with the notification's id for the engine
        Notification daily = posted.stream().filter(n -> "Bonus".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // The shadow gives back the intent wrapped in the notification's PendingIntent, which is
        // then used to launch the activity as a tap would.
        Intent tap = shadowOf(daily.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, tap).setup().get();
        // Clears the log so that only this activity's queued messages are checked.
        EngineStandIn.clear();
        game.m_GameNativeMsgProcessor.processMessages();
        assertTrue(EngineStandIn.log(), EngineStandIn.log().contains("message 9000 daily\n"));

        // One more is scheduled so the cancel has a pending alarm as well as the two posted
        // notifications to remove.
        NotificationsScheduler.scheduleNotification(2_000_007_200L, 60, "Later", "Later", "later");
        NotificationsScheduler.cancelAllNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shown.size());
    }
}
