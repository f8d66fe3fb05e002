/*
 * Application class that keeps a static handle to itself, observes the process lifecycle and
 * creates a notification channel at startup. Callers start analytics, DMA and ROI tracking later
 * through separate init methods, and DMA and ROI start only on the Google Play store platform.
 * Both ROI builders are stopped when the lifecycle reports destruction. onCreate does its startup
 * work in safedk_App_onCreate_719b6f1093babfc7cee876230285082f, which sets the static instance
 * before it runs the platform onCreate.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.quanevo.analytics.AnalyticsConfig;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.dma.AppsFlyerDmaImpl;
import com.quanevo.analytics.dma.DmaBuilder;
import com.quanevo.analytics.roi.AppsFlyerRoiImpl;
import com.quanevo.analytics.roi.RoiBuilder;
import com.quanevo.analytics.roi.ads.AppsFlyerAdsAppLovinImpl;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.cc5.R;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class App extends MultiDexApplication implements DefaultLifecycleObserver
{
    /**
     * Assigned at the start of application creation, so getApp returns null before then.
     */
    protected static App app;
    private DmaBuilder mDmaBuilder;
    /**
     * Both ROI builders stay null until initROI360System has run on the Google Play platform.
     */
    private RoiBuilder mRoiBuilder;
    private RoiBuilder mRoiBuilderAds;

    public static App getApp() {
        return app;
    }

    public RoiBuilder getRoiBuilderAds() {
        return mRoiBuilderAds;
    }

    public RoiBuilder getRoiBuilder() {
        return mRoiBuilder;
    }

    public void initDMASystem(boolean withTestMode)
    {
        // On other store platforms no builder is created, and mDmaBuilder stays null.
        if(StorePlatform.getStorePlatformType() == StorePlatform.StorePlatformType.GOOGLE_PLAY)
        {
            mDmaBuilder = new DmaBuilder.Builder()
                    .addDependency(new AppsFlyerDmaImpl())
                    .build();
            mDmaBuilder.start(this, withTestMode, true);
        }
    }

    public void initROI360System()
    {
        if(StorePlatform.getStorePlatformType() == StorePlatform.StorePlatformType.GOOGLE_PLAY)
        {
            mRoiBuilder = new RoiBuilder.Builder()
                    .addDependency(new AppsFlyerRoiImpl())
                    .build();
            mRoiBuilder.start(this, false);

            // A second builder carries the ads dependency and is started and stopped alongside the
            // main one.
            mRoiBuilderAds = new RoiBuilder.Builder()
                    .addDependency(new AppsFlyerAdsAppLovinImpl())
                    .build();
            mRoiBuilderAds.start(this, false);
        }
    }

    public void initAnalyticsSystem(Activity p_gameGameActivity)
    {
        AnalyticsConfig config = new AnalyticsConfig();

        config.setDEBUG(false);
        config.setSTORE_PLATFORM("GOOGLE_PLAY");
        config.setAPPSFLYER_KEY("YOUR_APPSFLYER_DEV_KEY");

        // Passes the config built above together with GameActivity's static shared preferences.
        AnalyticsWrapper.init(this, GameActivity.m_SharedPreferences, config, p_gameGameActivity);
        AnalyticsWrapper.activityIsReady(p_gameGameActivity);
        AnalyticsWrapper.requestDeepLink(p_gameGameActivity);

        // The returned instance is not kept, so this line matters only for what getInstance does
        // itself.
        ZohoDeskManager.getInstance();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Both ROI builders are stopped before the event reaches the default observer.
        mRoiBuilder.stop();
        mRoiBuilderAds.stop();
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    private void createNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_description);
            // Notifications posted to this channel must use this same id.
            String channelId = "main_channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannelCompat channel = new NotificationChannelCompat.Builder(channelId, importance)
                    .setName(name)
                    .setDescription(description)
                    .build();
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex support as soon as the base context is attached, so the extra dex
        // files are loaded before onCreate runs.
        MultiDex.install(this);
    }

    public static void safedk_App_onCreate_719b6f1093babfc7cee876230285082f(App instance) {
        // The static instance is set first, so getApp works for anything that runs during the rest
        // of startup.
        app = instance;
        // Reaches Application.onCreate through super$onCreate, because a static method cannot call
        // super directly.
        instance.super$onCreate();
        // Registration is what lets onDestroy receive process lifecycle events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);

        Log.d("App", "onCreate");

        // The result of this check is discarded.
        NotificationManagerCompat.from(instance).areNotificationsEnabled();
        instance.createNotificationChannel();
    }

    @Override public void onCreate() {
        // Logs the call and notifies DexBridge, then hands all startup work to the static method.
        Logger.d("SafeDK|SafeDK: App> Lcom/quanevo/bfg/placeholder/App;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_App_onCreate_719b6f1093babfc7cee876230285082f(this);
    }

    /**
     * Gives the static startup method a way to reach Application.onCreate.
     */
    private void super$onCreate() {
        super.onCreate();
    }
}
