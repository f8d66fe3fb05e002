/*
 * These Robolectric tests cover game start-up analytics: the consent form and ads start-up, then
 * analytics starting on the first rendered frame. Events raised before analytics starts wait in
 * the "Analytics" shared preferences, and buffered finds them there by key suffix.
 * AnalyticsWrapper's private static fields are reached by reflection, both to drop the buffer and
 * to append a recording wrapper. setUp resets consent and shuts analytics down because that state
 * is static and outlives each test.
 */
package com.quanevo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** From the start: consent, analytics on the first frame, events and revenue reaching the wrappers. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsStartTest {
    private ConsentInformation consent;

    @Before
    public void setUp() throws Exception {
        consent = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication());
        // Each test starts from reset consent; the first test then expects one form shown and
        // consent still REQUIRED.
        consent.reset();
        // The AppsFlyer debug log is turned on so the SDK's lines reach ShadowLog, where logged
        // searches for them.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // analytics is static: an earlier test's activity may have left it initialised
        AnalyticsWrapper.shutdown(Robolectric.buildActivity(Activity.class).get());
        // With the static buffer reference gone, AnalyticsWrapper opens its buffer again from this
        // test's preferences.
        field("mEventsBuffer").set(null, null);
    }

    private static boolean buffered(String name) {
        // Buffered events sit under keys ending in an underscore and the event name, e.g. one
        // ending "_FirstRun". Any such key counts.
        for (String key : RuntimeEnvironment.getApplication().getSharedPreferences("Analytics", Context.MODE_PRIVATE).getAll().keySet()) {
            if (key.endsWith("_" + name)) return true;
        }
        return false;
    }

    /** Waits for a log line of tag holding every part (the SDKs log from their own threads). */
    static boolean logged(String tag, String... parts) throws InterruptedException {
        // The loop runs at most 150 rounds of 100 ms, about 15 seconds. Each round scans the tag's
        // logs, then runs pending main-looper work so posted callbacks get to log.
        for (int i = 0; i < 150; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                boolean all = true;
                // A message matches only if it contains every part. With no parts, any message of
                // the tag matches.
                for (String part : parts) all &= item.msg.contains(part);
                if (all) return true;
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return false;
    }

    @Test
    public void consentIsAskedAndTheDmaSystemStartsOnlyOnceGiven() {
        // Without consent, one form is shown and the not-showing GDPR event is buffered, but not
        // the EU one.
        ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(1, consent.getFormsShown());
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, consent.getConsentStatus());
        assertTrue(buffered("window_GDPR_not_showing"));
        assertFalse(buffered("window_GDPR_EU"));

        consent.giveConsent();
        // A second start after consent is given buffers the EU event and initialises MobileAds.
        ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
        assertTrue(buffered("window_GDPR_EU"));
        assertTrue(MobileAds.isInitialized());
        first.pause().stop().destroy();
        second.pause().stop().destroy();
    }

    /** A wrapper beside AppsFlyer's and Firebase's that records what AnalyticsWrapper hands each of them. */
    static class Recorder extends AppsflyerWrapper {
        /**
         * Each call becomes one string, so a single assertEquals checks the whole sequence in
         * order.
         */
        final List<String> got = new ArrayList<>();

        @Override
        public void sendEvent(Activity activity, String eventName, HashMap<String, Object> attributes) {
            got.add(eventName + " " + attributes);
        }

        @Override
        public void sendRevenue(String productId, double price, String currencyCode, String transactionID) {
            got.add("revenue " + productId + " " + price + " " + currencyCode + " " + transactionID);
        }

        @Override
        public void sendRevenueAds(Activity activity, AdsDataModel data) {
            got.add("ad " + data.getAdUnitName() + " " + data.getValue() + " " + data.getCurrency());
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void analyticsStartsOnTheFirstFrameAndEventsReachAppsFlyerAndFirebase() throws Exception {
        consent.giveConsent();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        assertTrue(buffered("FirstRun"));
        // the game view's renderer starts analytics and ROI on its first frame
        frame(activity);
        // After the frame, analytics is up and FirstRun has been flushed out of the preference
        // buffer.
        assertTrue(AnalyticsWrapper.isInited());
        assertFalse(buffered("FirstRun"));
        assertTrue(App.getApp().getRoiBuilder() != null && App.getApp().getRoiBuilderAds() != null);
        // the buffered first-start event reached the AppsFlyer SDK
        assertTrue(logged("AppsFlyer_6.13.0", "sendTrackingWithEvent: FirstRun"));

        // Firebase is index 0 and AppsFlyer index 1. The recorder is appended after them to see
        // what AnalyticsWrapper hands each wrapper.
        List<BaseAnalyticsWrapper> wrappers = (List<BaseAnalyticsWrapper>) field("mWrappers").get(null);
        assertTrue(wrappers.get(0) instanceof FirebaseWrapper);
        assertTrue(wrappers.get(1) instanceof AppsflyerWrapper);
        Recorder recorder = new Recorder();
        wrappers.add(recorder);

        new com.quanevo.analytics.AppAnalytics.Events.FirstStartEvent(activity).sendEvent();
        // The first argument arrives as the transaction id and the last as the product id. That is
        // why the expected line reads "com.quanevo.cc5.unlock 1.99 EUR GPA.1234".
        AnalyticsWrapper.sendRevenue("GPA.1234", 1.99, "EUR", "com.quanevo.cc5.unlock");
        AdsDataModel ad = new AdsDataModel("applovin", "AppLovin", "REWARDED", "reward_unit", 0.25, "USD");
        AnalyticsWrapper.sendRevenueAds(activity, ad);
        // Two ad revenue reports are made, yet the expected list holds a single "ad" line. The
        // AppsFlyer log check below confirms an ad revenue event reached the SDK.
        App.getApp().getRoiBuilderAds().sendRevenue(ad);
        assertEquals(List.of("FirstRun {version_name=1.0, version=1}",
                "revenue com.quanevo.cc5.unlock 1.99 EUR GPA.1234", "ad reward_unit 0.25 USD"), recorder.got);
        assertTrue(logged("AppsFlyer_6.13.0", "sendTrackingWithEvent: af_ad_revenue"));

        // a recreated activity initialises analytics again after the first one shut it down
        wrappers.remove(recorder);
        // The recorder was removed first so it doesn't stay in the static list. Destroying the
        // activity shuts analytics down.
        controller.pause().stop().destroy();
        assertFalse(AnalyticsWrapper.isInited());
        // A new activity's first frame initialises analytics again.
        frame(Robolectric.buildActivity(GameActivity.class).setup().get());
        assertTrue(AnalyticsWrapper.isInited());
    }

    /**
     * Calls the renderer's onDrawFrame directly with no GL context, passing null for the GL10
     * argument.
     */
    private static void frame(GameActivity activity) {
        ((GLSurfaceView.Renderer) activity.mView.m_GameViewRender).onDrawFrame(null);
    }

    /**
     * get and set on the returned field take null as their target, because the fields read are
     * static.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = AnalyticsWrapper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
