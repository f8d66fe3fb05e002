package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

/**
 * Analytics event reported as "FailedStart" when an earlier run did not finish its start.
 */
public class FailedStartEvent extends SessionEvent {

    private static String EVENT_NAME = "FailedStart";

    public FailedStartEvent(Activity p_gameGameActivity) {

        super(p_gameGameActivity, EVENT_NAME);
    }
}
