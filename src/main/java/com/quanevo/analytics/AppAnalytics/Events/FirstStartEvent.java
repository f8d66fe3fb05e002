/*
 * Builds the first-run analytics event: it sets the event name and two fixed version parameters,
 * and leaves sending to the caller through sendEvent.
 */
package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

public class FirstStartEvent extends SessionEvent {

    private static String EVENT_NAME = "FirstRun";

    private static String PARAM_VERSION = "version";
    private static String PARAM_VERSION_NAME = "version_name";

    public FirstStartEvent(Activity p_gameGameActivity) {

        super(p_gameGameActivity, EVENT_NAME);

        addParam(PARAM_VERSION, "1");
        addParam(PARAM_VERSION_NAME, "1.0");
    }
}
