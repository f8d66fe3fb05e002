package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * A device creates the manifest's androidx.startup provider as the process starts, before the application's onCreate
     * (it initialises WorkManager); Robolectric creates a provider only when a resolver first asks for its authority, so
     * the start asks for it. Each test's application is a new process: the last one's start-up state goes first. The
     * process bears its package's name, as the manifest names no other (WorkManager runs work only in that process).
     */
    @Implements(Application.class)
    public static class StartedApplication extends ShadowApplication {
        @RealObject
        private Application application;

        @Implementation
        protected void onCreate() throws Exception {
            ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
            ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
            WorkManagerImpl.setDelegate(null);
            application.getApplicationInfo().processName = application.getPackageName();
            setProcessName(application.getPackageName());
            String authority = application.getPackageManager().getProviderInfo(new ComponentName(application, InitializationProvider.class), 0).authority;
            application.getContentResolver().acquireContentProviderClient(authority).close();
        }
    }
}
