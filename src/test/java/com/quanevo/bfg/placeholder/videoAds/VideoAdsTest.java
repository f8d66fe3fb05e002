/*
 * Robolectric tests that drive GameActivity through JProxy's ad calls and check what reaches the
 * engine and the analytics layer. Each test builds the activity, filling AdNetworkStandIn first
 * where an ad should be available. It then calls toEngine, which runs the main looper and the
 * activity's native message processor and returns only the part of EngineStandIn's log added since
 * the call began. The revenue test puts a Recorder into AnalyticsWrapper's static wrapper list by
 * reflection and removes it again in a finally block, so later tests in the same run do not see
 * it.
 */
package com.quanevo.bfg.placeholder.videoAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.applovin.mediation.ads.AdNetworkStandIn;
import com.quanevo.analytics.AdsDataModel;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.BaseAnalyticsWrapper;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.JProxy;
import com.quanevo.engine.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

    /** What the engine is handed on the next frame, once the ad network's answers have arrived. */
    static String toEngine(GameActivity activity) {
        // Idling the main looper first runs the tasks posted to it, such as the ad network's
        // answers, so whatever they queue is present when processMessages drains the queue.
        shadowOf(Looper.getMainLooper()).idle();
        // The log length is taken before processing and the substring from that point after it, so
        // only this frame's output is returned; with 40 characters before and 70 after, the result
        // is the last 30.
        int from = EngineStandIn.log().length();
        activity.m_GameNativeMsgProcessor.processMessages();
        return EngineStandIn.log().substring(from);
    }

    @Test
    public void rewardedVideoReportsTheRewardAndThenItsClose() {
        AdNetworkStandIn.fill("YOUR_REWARDED_AD_UNIT_ID", "TestNetwork", 0.012);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // This first read covers everything since setup, so the read after the ad call starts from
        // the log's new end.
        assertTrue(toEngine(activity).contains("message 8000 6\n"));

        JProxy.showVideoAds();
        // startsWith rather than equals: more lines may follow, but these two must come first and
        // in this order.
        assertTrue(toEngine(activity).startsWith("message 8000 3\nmessage 8000 2\n"));
    }

    @Test
    public void interstitialThatIsNotLoadedReportsFailureAndIsNotShown() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Called only to consume what setup produced, so the assertion below sees nothing but the
        // two ad calls' output.
        toEngine(activity);

        JProxy.loadInterstitialAds();
        JProxy.showInterstitialAds();
        // The exact match requires exactly two identical lines, one after the load and one after
        // the show, with no other output.
        assertEquals("message 8000 14\nmessage 8000 14\n", toEngine(activity));
    }

    /** An analytics back end that keeps the ad revenue it is handed. */
    static class Recorder extends BaseAnalyticsWrapper {
        /**
         * Holds the last AdsDataModel handed to sendRevenueAds, replacing any earlier one; every
         * other override does nothing.
         */
        AdsDataModel ads;
        @Override public void init(Application application) { }
        @Override public void onPause(Activity activity) { }
        @Override public void onResume(Activity activity) { }
        @Override public void sendEvent(Activity activity, String eventName, HashMap<String, Object> attributes) { }
        @Override public void sendRevenue(String productId, double price, String currencyCode, String transactionID) { }
        @Override public void sendRevenueAds(Activity activity, AdsDataModel attributes) { ads = attributes; }
        @Override public void shutdown(Activity activity) { }
        @Override protected String getMappedEventName(String name) { return name; }
        @Override public void requestDeepLink(Activity activity) { }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adRevenueReachesTheAnalyticsWrappersWithItsValue() throws Exception {
        Recorder recorder = new Recorder();
        // Both fields are static, hence get(null) and set(null, ...); the list read here is the
        // same object AnalyticsWrapper holds, so adding to it registers the Recorder.
        Field wrappers = AnalyticsWrapper.class.getDeclaredField("mWrappers");
        Field initialized = AnalyticsWrapper.class.getDeclaredField("mInitialized");
        wrappers.setAccessible(true);
        initialized.setAccessible(true);
        List<BaseAnalyticsWrapper> list = (List<BaseAnalyticsWrapper>) wrappers.get(null);
        list.add(recorder);
        initialized.set(null, true);
        // The ad flow runs inside try so that the static list and flag are restored even if
        // building the activity or showing the ad throws.
        try {
            AdNetworkStandIn.fill("YOUR_REWARDED_AD_UNIT_ID", "TestNetwork", 0.012);
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            toEngine(activity);
            JProxy.showVideoAds();
            toEngine(activity);
        } finally {
            // Undoing both changes keeps the Recorder and the forced initialized flag from leaking
            // into later tests in the same run.
            list.remove(recorder);
            initialized.set(null, false);
        }
        // The assertions run after cleanup; recorder.ads is still set because the Recorder keeps
        // it after leaving the list. A delta of 0 requires exactly the 0.012 passed to fill.
        assertEquals(0.012, recorder.ads.getValue(), 0);
        assertEquals("TestNetwork", recorder.ads.getAdSource());
        assertEquals("YOUR_REWARDED_AD_UNIT_ID", recorder.ads.getAdUnitName());
        // the Firebase wrapper's bundle keeps the value
        HashMap<String, Object> params = new HashMap<>();
        // The value is sent through hashMapToBundle on its own to check that it stays a double;
        // Bundle.getDouble returns 0.0 for a missing key or a value of another type, which would
        // fail against 0.012.
        params.put("value", recorder.ads.getValue());
        assertEquals(0.012, AnalyticsWrapper.hashMapToBundle(params).getDouble("value"), 0);
    }
}
