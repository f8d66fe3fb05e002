/*
 * Checks purchases and product queries from JProxy through to the text that GameActivity's message
 * processor hands to EngineStandIn. Outcomes are set up in advance through the store libraries'
 * hooks: BillingClient.payNextPurchase and setCatalogPrice, and PurchasingService's counterparts.
 * toEngine returns only what one processing pass adds to the log. Setting the installer to
 * com.amazon.venezia before start makes the activity pick BillingAmazon.
 */
package com.quanevo.bfg.placeholder.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.android.billingclient.api.BillingClient;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.JProxy;
import com.quanevo.engine.EngineStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** What the engine is handed on the next frame, once the store's answers have arrived. */
    static String toEngine(GameActivity activity) {
        // The store's answers are posted to the main looper, so it is drained first to get them
        // queued as engine messages before processMessages runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Records the log's current length so that only this pass's text comes back; for example,
        // a 40-character log gives substring(40).
        int from = EngineStandIn.log().length();
        activity.m_GameNativeMsgProcessor.processMessages();
        return EngineStandIn.log().substring(from);
    }

    private static GameActivity start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Drains the startup messages, so a test's first toEngine call returns only what that test
        // caused.
        toEngine(activity);
        return activity;
    }

    @Test
    public void unpaidPurchaseReachesTheEngineAsAFailureAndTheGameStaysLocked() {
        GameActivity activity = start();
        JProxy.unlockGame(activity.getPackageName() + ".unlock");

        // With no paid purchase armed, unlockGame gives 6000 with 11 and an empty product id.
        assertEquals("message 6000 11 \n", toEngine(activity));
        assertFalse(JProxy.isUnlocked());
        // A newly built activity also starts locked, so the failure left nothing stored as
        // unlocked.
        assertFalse(start().m_bIsUnlocked);
    }

    @Test
    public void purchaseTheStoreReportsUnlocksTheGameAndSurvivesARestart() {
        GameActivity activity = start();
        String unlock = activity.getPackageName() + ".unlock";
        // Arms the next purchase to succeed at 4.99 USD.
        BillingClient.payNextPurchase(4.99, "USD");
        JProxy.startPurchaseItem(unlock, "");

        // A paid unlock yields 1000, then 6000 with 10 and the product id.
        assertEquals("message 1000\nmessage 6000 10 " + unlock + "\n", toEngine(activity));
        // The unlock outlasts the activity: a new one reads it at setup and sends 1000 first.
        GameActivity restarted = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(restarted.m_bIsUnlocked);
        assertTrue(toEngine(restarted).startsWith("message 1000\n"));
        // the store still holds the purchase: buying it again restores it, and the game stays unlocked once
        JProxy.startPurchaseItem(unlock, "");
        // Buying the owned item again hands the engine nothing further.
        assertEquals("", toEngine(restarted));
    }

    @Test
    public void productInfoCarriesThePriceOfTheStoresCatalogue() {
        GameActivity activity = start();
        String unlock = activity.getPackageName() + ".unlock";
        // Prices are given in micros: 4_990_000 / 1_000_000 = 4.99, which is expected back as
        // "€4.99" along with the amount and the currency code.
        BillingClient.setCatalogPrice(unlock, 4_990_000, "EUR");
        // Product ids are joined with ';'. The gems id has no catalogue price, so its entry
        // carries only productId.
        JProxy.requestPurchaseItemInfo(unlock + ";" + activity.getPackageName() + ".gems");

        assertEquals("message 5001 0 [{\"productId\":\"" + unlock + "\",\"price\":\"€4.99\",\"price_amount_micros\":4990000,"
                + "\"price_currency_code\":\"EUR\"},{\"productId\":\"" + activity.getPackageName() + ".gems\"}]\n", toEngine(activity));
        assertEquals("EUR", activity.getBillingService().getCurrency());
    }

    private static GameActivity startAmazonInstall() {
        // The installer package recorded for this app decides which billing backend the activity
        // builds.
        RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), "com.amazon.venezia");
        return start();
    }

    @Test
    public void anAmazonInstallUnlocksOnlyThroughAPaidAmazonPurchase() {
        GameActivity activity = startAmazonInstall();
        assertTrue(activity.getBillingService() instanceof BillingAmazon);
        String unlock = activity.getPackageName() + ".unlock";
        JProxy.unlockGame(unlock);
        // An Amazon purchase with nothing armed fails with the same 6000 11 message as Google
        // Play.
        assertEquals("message 6000 11 \n", toEngine(activity));
        assertFalse(JProxy.isUnlocked());

        PurchasingService.payNextPurchase(ProductType.ENTITLED);
        JProxy.unlockGame(unlock);
        assertEquals("message 1000\nmessage 6000 10 " + unlock + "\n", toEngine(activity));
        assertTrue(JProxy.isUnlocked());
    }

    @Test
    public void amazonProductInfoCarriesOnlyTheCataloguesPrice() throws Exception {
        GameActivity activity = startAmazonInstall();
        String unlock = activity.getPackageName() + ".unlock", potions = activity.getPackageName() + ".potion_pack";
        PurchasingService.setCatalogPrice(unlock, "$2.99");
        JProxy.requestPurchaseItemInfo(unlock + ";" + potions);

        String message = toEngine(activity);
        // The message is passed as the assertion text so that a failure shows what arrived.
        assertTrue(message, message.startsWith("message 5001 0 "));
        JSONArray items = new JSONArray(message.substring("message 5001 0 ".length()));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // optString with a null default returns null when "price" is absent, so the potion
            // pack must carry no price at all.
            assertEquals(item.getString("productId").equals(unlock) ? "$2.99" : null, item.optString("price", null));
        }
        assertEquals(2, items.length());
    }
}
