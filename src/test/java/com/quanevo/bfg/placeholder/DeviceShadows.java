package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part of a device that Robolectric leaves out, named in robolectric.properties so that the start and
 * every test get it.
 */
public class DeviceShadows {
    /** A device names its networks ("WIFI", "MOBILE"), which the help-desk SDK's connectivity check reads. */
    @Implements(NetworkInfo.class)
    public static class NamedNetworkInfo extends ShadowNetworkInfo {
        @Implementation
        protected String getTypeName() {
            return ConnectivityManager.getNetworkTypeName(getType());
        }
    }

    /** A device's activity reports the view that holds its window's focus. */
    @Implements(Activity.class)
    public static class FocusedActivity extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected android.view.View getCurrentFocus() {
            return activity.getWindow() == null ? null : activity.getWindow().getCurrentFocus();
        }
    }
}
