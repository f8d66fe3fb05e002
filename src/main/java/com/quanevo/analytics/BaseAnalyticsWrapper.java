/*
 * Defines the contract that AnalyticsWrapper uses to drive each analytics SDK: setup, lifecycle
 * hooks, events, revenue, screen tracking, name mapping, shutdown and deep-link requests. The
 * constructor records the most recently created subclass in a static field, so after init
 * getInstance returns whichever wrapper was built last, AppsFlyer in the current order.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

public abstract class BaseAnalyticsWrapper  {
    private static BaseAnalyticsWrapper mInstance;

    protected BaseAnalyticsWrapper() {
        mInstance = this;
    }

    public static BaseAnalyticsWrapper getInstance() {
        return mInstance;
    }

    // WARNING! It is essential to create new Wrapper.init() method
    // with call by SDK's wrappers once it need to have initialized Application instance during the initialization process
    public abstract void init(Application application);
    public abstract void onPause(Activity activity);
    public abstract void onResume(Activity activity);
    public abstract void sendEvent(Activity activity, String eventName, HashMap<String, Object> attributes);
    public abstract void sendRevenue(String productId, double price, String currencyCode, String transactionID);
    public abstract void sendRevenueAds(Activity activity, AdsDataModel attributes);

    /**
     * Default for SDKs that have no screen API: the screen is reported as a CurrentScreen event
     * with a name attribute. It calls sendEvent directly, so no name mapping is applied.
     */
    public void setCurrentScreen(Activity activity, String name) {
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("name", name);
        sendEvent(activity, "CurrentScreen", attributes);
    }

    public abstract void shutdown(Activity activity);

    public void activityIsReady(Activity activity) {
    }

    /**
     * AnalyticsWrapper.sendEvent applies this mapping before calling sendEvent.
     */
    protected abstract String getMappedEventName(String name);
    public abstract void requestDeepLink(Activity activity);
}
