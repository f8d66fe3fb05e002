/*
 * Sends events, ad revenue, screen names and deep links to Firebase, for use only when the
 * configured store is Google Play. Events are renamed to suit Firebase and their attributes are
 * converted to a Bundle by AnalyticsWrapper.hashMapToBundle. requestDeepLink reads the dynamic
 * link from the activity's intent, stores it through AnalyticsWrapper.saveString, and sends its
 * query parameters back through AnalyticsWrapper.sendEvent to every wrapper. On each resume, the
 * wrapper asks the user to install or update Google Play Services when they are missing or out of
 * date.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.HashMap;

public class FirebaseWrapper extends BaseAnalyticsWrapper {
    private static final String TAG = "FirebaseWrapper";

    @Override
    public void init(Application application) {
        FirebaseApp.initializeApp(application.getApplicationContext());
        setFirebaseServices();
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        // The Play Services check runs on every resume, not just once at startup.
        checkGooglePlayAvailability(activity);
    }

    @Override
    public void sendEvent(Activity activity, String eventName, HashMap<String, Object> params) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        // For example, menu.open.shop is logged as menu_open_shop.
        String nameWithoutDotInside = eventName.replace(".", "_");  // Replace all dots in event names by underscore
        // Attribute values that are not String, Integer, Float or Double are left out of the
        // Bundle.
        mFirebaseAnalytics.logEvent(nameWithoutDotInside, AnalyticsWrapper.hashMapToBundle(params));
    }

    @Override
    public void sendRevenue(String productId, double price, String currencyCode, String transactionID) {
    }

    @Override
    public void sendRevenueAds(final Activity activity, final AdsDataModel attributes) {
        // ad_impression is logged directly here and is not passed through getMappedEventName.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        // Ad values are passed through hashMapToBundle, so a null field is dropped from the
        // bundle, not sent.
        mFirebaseAnalytics.logEvent("ad_impression", AnalyticsWrapper.hashMapToBundle(new HashMap<String, Object>() {{
            put("ad_platform", attributes.getAdPlatform());
            put("ad_source", attributes.getAdSource());
            put("ad_format", attributes.getAdFormat());
            put("ad_unit_name", attributes.getAdUnitName());
            put("value", attributes.getValue());
            put("currency", attributes.getCurrency());  // the currency in which the value is supplied
        }}));
    }

    /**
     * Map the purchase event name to the Firebase "purchase" event, keep other names as is
     */
    @Override
    protected String getMappedEventName(String eventName) {
        // The comparison is case-sensitive, so Purchase or purchase is passed through unchanged.
        if (eventName.equals("PURCHASE")) {
            return "purchase";
        } else {
            return eventName;
        }
    }

    @Override
    public void setCurrentScreen(Activity activity, String name) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        // This override uses the Firebase screen API instead of the base CurrentScreen event;
        // passing null leaves the screen class to the SDK's default.
        mFirebaseAnalytics.setCurrentScreen(activity, name, null);
    }

    @Override
    public void shutdown(Activity activity) {
    }

    @Override
    public void requestDeepLink(Activity activity) {
        if (activity == null) {
            return;
        }
        // The lookup is asynchronous; passing the activity to each listener scopes it to that
        // activity, so the callbacks are removed when the activity stops.
        FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink == null) {
                                return;
                            }
                            String link = deepLink.toString();
                            // The raw link is stored before it is decoded, so
                            // getLastReceivedDeeplink returns the link as it was received.
                            AnalyticsWrapper.saveString(AnalyticsWrapper.LAST_RECEIVED_DEEPLINK, link);

                            // The link is decoded before parsing, so parameters hidden inside an
                            // encoded value become top-level query parameters.
                            Uri l = Uri.parse(Uri.decode(link));
                            HashMap<String, Object> map = new HashMap<>();
                            for (String key : l.getQueryParameterNames()) {
                                // The id parameter is left out of the reported attributes; every
                                // other parameter is sent as a String.
                                if (key.equals("id")) continue;
                                map.put(key, l.getQueryParameter(key));
                            }
                            // Sending through the facade routes the event to every wrapper,
                            // including AppsFlyer, and buffers it if the facade has been shut
                            // down.
                            AnalyticsWrapper.sendEvent(activity, "deeplinkReceived", map);
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.w(TAG, "getDynamicLink:onFailure", exception);
                    }
                });
    }

    /**
     * Ask the user to make Google Play Services available when they are missing or outdated
     */
    private void checkGooglePlayAvailability(Activity activity) {
        int gpStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // Check if Google Play Services is SERVICE_MISSING OR needs an update.
        // In these cases, make Google Play Services available again
        if ((gpStatus == ConnectionResult.SERVICE_MISSING) || (gpStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)) {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
        }
    }

    private void setFirebaseServices() {

    }
}
