package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;

/**
 * AppsFlyer plugin wrapper
 */
public class AppsflyerWrapper extends BaseAnalyticsWrapper {
    private static final String TAG = "AppsflyerWrapper";
    private Application application;

    @Override
    public void init(Application application) {
        this.application = application;
        // Reads the static config, so AnalyticsWrapper.init must set mAnalyticsConfig before
        // calling this wrapper's init.
        AppsFlyerLib.getInstance().init(AnalyticsWrapper.mAnalyticsConfig.getAPPSFLYER_KEY(), null, application.getApplicationContext());
        AppsFlyerLib.getInstance().start(application.getApplicationContext());
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    /**
     * Use method logEvent to measure in-app events which happen in the lifetime of the user in the app other
     * than in-app purchases (specific event names pre-defined in AFInAppEventType) or app install events,
     * app opens, re-engagement or uninstall events that are measured automatically
     */
    @Override
    public void sendEvent(Activity activity, String eventName, HashMap<String, Object> attributes) {
        AppsFlyerLib.getInstance().logEvent(activity, eventName, attributes, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                // Throws inside the callback if attributes is null, because toString is called on
                // it.
                Log.d(TAG, "Event " + eventName + " successfully. Params:" + "\n" + attributes.toString());
            }

            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "Event " + eventName + "failed to be sent:\n" +
                        "Error code: " + i + "\n"
                        + "Error description: " + s + ". Params:" + "\n" + attributes.toString());
            }
        });
    }

    @Override
    public void sendRevenue(String productId, double price, String currencyCode, String transactionID) {
    }

    @Override
    public void sendRevenueAds(Activity activity, AdsDataModel attributes) {
        // Firebase only
    }

    /**
     * Ignore mapping function
     */
    @Override
    protected String getMappedEventName(String eventName) {
        // AppsFlyer gets the caller's event name unchanged, including "PURCHASE".
        return eventName;
    }


    @Override
    public void shutdown(Activity activity) {
    }

    @Override
    public void requestDeepLink(Activity activity) {
    }
}
