/*
 * These tests check GameActivity's start bookkeeping. Each start increments a start counter in
 * m_SharedPreferences and sets a failed-start flag. A start that finds the flag already set
 * buffers FailedStart. Events are looked for among the "Analytics" preference keys by their "_"
 * name suffix.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.quanevo.analytics.AnalyticsWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityStartTest {

    /** A new process: the analytics buffer is opened again from this run's preferences. */
    @Before
    public void newProcess() throws Exception {
        java.lang.reflect.Field buffer = AnalyticsWrapper.class.getDeclaredField("mEventsBuffer");
        buffer.setAccessible(true);
        // The target is null because mEventsBuffer is static.
        buffer.set(null, null);
    }

    private static boolean bufferedEvent(String name) {
        SharedPreferences buffer = RuntimeEnvironment.getApplication().getSharedPreferences("Analytics", Context.MODE_PRIVATE);
        for (String key : buffer.getAll().keySet()) {
            if (key.endsWith("_" + name)) return true;
        }
        return false;
    }

    @Test
    public void firstStartCountsAndAFailedEarlierStartIsReported() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        // After one start, the count is 1 and the flag is 1. FailedStart is absent because no
        // earlier start had left the flag set.
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartCountID, 0));
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartFailed, 0));
        assertTrue(bufferedEvent("FirstRun"));
        assertTrue(bufferedEvent("FirstRunDeviceInfo"));
        assertTrue(!bufferedEvent("FailedStart"));
        // The GL surface view is visible once this start completes.
        assertEquals(View.VISIBLE, activity.findViewById(com.quanevo.cc5.R.id.glSurfaceView).getVisibility());

        // the flag written on this start is still set when the game starts again
        Robolectric.buildActivity(GameActivity.class).setup();
        // Across the two starts, the count goes from 1 to 2, and the second start buffers
        // FailedStart.
        assertEquals(2, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartCountID, 0));
        assertTrue(bufferedEvent("FailedStart"));
    }
}
