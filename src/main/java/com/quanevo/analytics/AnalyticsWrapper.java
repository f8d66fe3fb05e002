/*
 * A static facade that fans analytics calls out to a list of SDK wrappers and queues events that
 * arrive before setup finishes. init stores the config, builds the wrapper list (Firebase only
 * when the configured store is Google Play, then AppsFlyer), initializes each wrapper and then
 * replays queued events. Until init has run, and again after shutdown, sendEvent writes events to
 * a SharedPreferences file, and every other dispatch method returns without doing anything. The
 * class also holds the preferences used to store the last received deep link.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsWrapper {
    private static final AnalyticsWrapper mInstance = new AnalyticsWrapper();
    /**
     * Dispatch order follows insertion order, so Firebase (when added) receives each call before
     * AppsFlyer; init fills the list and shutdown empties it.
     */
    private static final ArrayList<BaseAnalyticsWrapper> mWrappers = new ArrayList<>();
    public static AnalyticsConfig mAnalyticsConfig;
    private static boolean mInitialized = false;
    private static String TAG = "AndroidAnalyticsWrapper";
    private static String TAG_EVENTS = TAG + "_events";
    private static String TAG_REVENUES = TAG + "_revenues";
    private static int numberEvent = 0;
    private static int numberRevenue = 0;
    /**
     * Buffer events are stored in the same preferences file that init opens, named by
     * m_srPrefName, so events saved from an activity before init are still found when init replays
     * them.
     */
    private static SharedPreferences mEventsBuffer;
    public static String LAST_RECEIVED_DEEPLINK = "LAST_RECEIVED_DEEPLINK";
    private static SharedPreferences mSharedPreferences;
    private static String m_srPrefName = "Analytics";

    /**
     * The class is never instantiated elsewhere; every member is static, and this single instance
     * only satisfies the null check in isInited.
     */
    private AnalyticsWrapper() {
    }

    /**
     * Save event to buffer to reuse its later after {@link AnalyticsWrapper#init} call
     */
    private static void saveEventToBuffer(Activity activity, String eventName, HashMap<String, Object> attributes) {
        // Before init runs the buffer is not open yet, so it is opened lazily through the
        // activity; it uses the same file name as init.
        if (mEventsBuffer == null) {
            mEventsBuffer = activity.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE);
        }
        // The event name is checked after the buffer is opened, so an empty or null name is
        // rejected without writing anything.
        if ((eventName == null) || eventName.isEmpty()) {
            Log.e(TAG, "Error event name: " + eventName + ". Ignore.");
            return;
        }

        Gson gson = new Gson();
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        if (mEventsBuffer != null) {
            String json = gson.toJson(attributes);
            // The key is the millisecond timestamp, an underscore, then the event name, for
            // example 12345_level_up. Because the digits never contain an underscore, replay can
            // split on the first underscore and still keep names that contain underscores.
            long timeSinceEpoch = System.currentTimeMillis();
            // Encode the event name in the key
            mEventsBuffer
                    .edit()
                    .putString(timeSinceEpoch + "_" + eventName, json)
                    .apply();
        }
    }

    /**
     * Resend all buffered events saved before {@link AnalyticsWrapper#init} call
     */
    private static void sendEventsToBuffer(Activity activity) {
        // This relies on init having already assigned mEventsBuffer, which it does before calling
        // this method.
        Map<String, ?> allEvents = mEventsBuffer.getAll();
        if (allEvents == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : allEvents.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }

            String mKeyDetails = (String) entry.getKey();

            // Get index after underscore where location the event name
            int idx = mKeyDetails.indexOf('_');
            // A key without an underscore cannot be split into a name, so it is logged and
            // skipped; the clear at the end still removes it.
            if (idx == -1) {
                Log.e(TAG, "Error event name: " + mKeyDetails + ". Ignore.");
            } else {
                // For 12345_level_up the first underscore is at index 5, so the event name becomes
                // level_up.
                String eventName = mKeyDetails.substring(idx + 1);
                HashMap<String, Object> eventParams = new HashMap<>();
                // A null stored value is replayed with an empty attribute map instead of being
                // skipped.
                if (entry.getValue() != null) {
                    try {
                        Gson gson = new Gson();
                        String jsonValue = entry.getValue().toString();
                        Type type = new TypeToken<HashMap<String, Object>>() {
                        }.getType();
                        // Gson turns JSON numbers into Double, so replayed integer attributes
                        // arrive as Double.
                        eventParams = gson.fromJson(jsonValue, type);
                    } catch (JsonSyntaxException err) {
                        Log.e(TAG, "JsonSyntaxException analytics event buffer. Event: " + eventName + ".\n Exception: " + err);
                        // An entry with malformed JSON is dropped rather than sent; it is not
                        // retried, because the whole buffer is cleared after the loop.
                        continue;
                    } catch (JsonParseException err) {
                        Log.e(TAG, "JsonParseException analytics event buffer. Event: " + eventName + ".\n Exception: " + err);
                        continue;
                    }
                }

                // mInitialized is already true when this runs, so sendEvent dispatches to the
                // wrappers instead of writing the event back into the buffer.
                sendEvent(activity, eventName, eventParams);
            }
        }
        if (mEventsBuffer != null) {
            // The clear runs after the loop and removes every entry, including ones that were
            // skipped or failed to parse.
            mEventsBuffer.edit().clear().apply();
        }
    }

    /**
     * Init analytics wrapper and send saved events
     */
    public static void init(Application application, SharedPreferences SharedPreferences, AnalyticsConfig analyticsConfig, Activity activity) {
        // These preferences, supplied by the caller, back saveString and getString. They are
        // separate from the event buffer file.
        mSharedPreferences = SharedPreferences;
        mEventsBuffer = application.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE);
        // set config
        mAnalyticsConfig = analyticsConfig;
        if (isGooglePlay()) {
            mWrappers.add(new FirebaseWrapper());
        }
        mWrappers.add(new AppsflyerWrapper());

        for (BaseAnalyticsWrapper item : mWrappers) {
            item.init(application);
        }
        // AppsFlyer is always added, so after init this is true; the flag must be set before
        // replay so that replayed events are dispatched.
        mInitialized = !mWrappers.isEmpty();
        sendEventsToBuffer(activity);
    }

    /**
     * Check is all wrappers are ready for event sending
     */
    public static boolean isInited() {
        // mInstance is a non-null static final, so the result depends only on mInitialized.
        return mInstance != null && mInitialized;
    }

    /**
     * Send onPause() event to all wrappers
     */
    public static void onPause(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper item : mWrappers) {
            item.onPause(activity);
        }
    }

    /**
     * Send onResume() event to all wrappers
     */
    public static void onResume(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper item : mWrappers) {
            item.onResume(activity);
        }
    }

    /**
     * Send simple event to all wrappers
     */
    public static void sendEvent(Activity activity, String eventName, HashMap<String, Object> attributes) {
        if (activity == null) {
            return;
        }
        // Only sendEvent buffers. Before init, the lifecycle, revenue, screen and deep-link calls
        // are simply discarded.
        if (!isInited()) {
            saveEventToBuffer(activity, eventName, attributes);
            return;
        }
        // The counter is post-incremented, so the first event after init is logged as [0];
        // buffered and replayed events are counted too.
        Log.d(TAG_EVENTS, "[" + (numberEvent++) + "] -> " + eventName);
        for (BaseAnalyticsWrapper item : mWrappers) {
            // Each wrapper renames the event in its own way, so the same call can reach Firebase
            // as purchase and AppsFlyer as PURCHASE.
            item.sendEvent(activity, item.getMappedEventName(eventName), attributes);
        }
    }

    /**
     * Send In-App Purchase event
     */
    public static void sendRevenue(String transactionId, double price, String currencyCode, String packageId) {
        if (!isInited()) {
            return;
        }
        Log.d(TAG_REVENUES, "[" + (numberRevenue++) + "] -> " + packageId);
        for (BaseAnalyticsWrapper item : mWrappers) {
            // no need to do mapping here, since all platforms are use single flow for purchase event
                item.sendRevenue(packageId, price, currencyCode, transactionId);
        }
    }

    /**
     * Send Revenue Ads event
     *
     * @param activity - current activity context
     * @param data - AdsDataModel instance with all info about Ads revenue that need to sent
     */
    public static void sendRevenueAds(Activity activity, AdsDataModel data) {
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper item : mWrappers) {
            item.sendRevenueAds(activity, data);
        }
    }

    /**
     * Set current screen
     *
     * @param name Name of the screen
     */
    public static void setCurrentScreen(Activity activity, String name) {
        if (activity == null) {
            return;
        }
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper item : mWrappers) {
            item.setCurrentScreen(activity, name);
        }
    }

    /**
     * Call shutdown() on all analytics to clear all tasks
     */
    public static void shutdown(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper item : mWrappers) {
            item.shutdown(activity);
        }
        // Clearing the list and the flag returns the facade to its pre-init state: later sendEvent
        // calls are buffered again, and a new init rebuilds the wrappers.
        mWrappers.clear();
        mInitialized = false;
    }

    /**
     * Notify all wrappers that the activity is ready
     */
    public static void activityIsReady(Activity activity) {
        // Unlike the other dispatch methods, this one does not check for a null activity; the base
        // implementation ignores the activity anyway.
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper item : mWrappers) {
            item.activityIsReady(activity);
        }
    }

    /**
     * Request for received deeplink
     */
    public static void requestDeepLink(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isInited()) {
            return;
        }
        for (BaseAnalyticsWrapper item : mWrappers) {
            item.requestDeepLink(activity);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // HELPERS
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Helper that convert {@link HashMap} with attributes into Firebase {@link Bundle} objects
     */
    public static Bundle hashMapToBundle(HashMap<String, Object> attributes) {
        Bundle bundle = new Bundle();

        // Throws if attributes is null. Only String, Integer, Float and Double values are kept;
        // Long, Boolean and null are logged and dropped.
        for (String key : attributes.keySet()) {
            Object value = attributes.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else {
                Log.d(TAG, "Unable to parse object!");
            }
        }
        return bundle;
    }

    /**
     * This requires init to have set mAnalyticsConfig. The comparison is exact, so only the string
     * GOOGLE_PLAY enables Firebase.
     */
    public static Boolean isGooglePlay() {
        return (mAnalyticsConfig.getSTORE_PLATFORM().equals("GOOGLE_PLAY"));
    }

    public static Boolean isDebug() {
        return mAnalyticsConfig.getDEBUG();
    }

    ////////////////////////////////////////////////////////////////////////////
    // SHARED PREFERENCES
    ////////////////////////////////////////////////////////////////////////////

    public static void saveString(String key, String value) {
        // Before init this silently stores nothing.
        if (mSharedPreferences == null) return;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(String key) {
        // Both a missing key and an uninitialized store return an empty string, so callers cannot
        // tell the two cases apart.
        if (mSharedPreferences == null) return "";
        return mSharedPreferences.getString(key, "");
    }

    ////////////////////////////////////////////////////////////////////////////
    // DeepLink
    ////////////////////////////////////////////////////////////////////////////

    public static String getLastReceivedDeeplink() {
        // Returns an empty string until FirebaseWrapper.requestDeepLink has stored a link.
        return getString(LAST_RECEIVED_DEEPLINK);
    }
}
