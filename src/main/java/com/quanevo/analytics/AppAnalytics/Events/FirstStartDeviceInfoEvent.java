/*
 * Builds the first-run device report: the constructor names the event through SessionEvent, then
 * attaches four string parameters read from the platform and from the activity's display.
 */
package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

/**
 * Analytics event reported as "FirstRunDeviceInfo" with the device the game first ran on.
 */
public class FirstStartDeviceInfoEvent extends SessionEvent {

    private static String EVENT_NAME = "FirstRunDeviceInfo";

    private static String PARAM_MANUFACTURER = "manufacturer";
    private static String PARAM_MODEL = "model";
    private static String PARAM_OS_VERSION = "os_version";
    private static String PARAM_SCREEN = "screen";

    public FirstStartDeviceInfoEvent(Activity p_gameGameActivity) {

        super(p_gameGameActivity, EVENT_NAME);

        // The metrics come from the activity's resources and are in pixels, width first: a screen
        // 1080 wide and 2340 high is sent as "1080x2340".
        DisplayMetrics metrics = p_gameGameActivity.getResources().getDisplayMetrics();
        addParam(PARAM_MANUFACTURER, Build.MANUFACTURER);
        addParam(PARAM_MODEL, Build.MODEL);
        // The numeric API level is sent, not the release name.
        addParam(PARAM_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        addParam(PARAM_SCREEN, metrics.widthPixels + "x" + metrics.heightPixels);
    }
}
