/*
 * Connects Google Play Billing to the game's billing interface. onCreate builds the client with
 * this class as the purchase listener and starts a connection; each store call then goes through
 * whenConnected, which runs it at once if the client is ready and otherwise after a connection
 * attempt. Completed purchases from onPurchasesUpdated or a getPurchases query pass through report
 * and are kept in m_Purchases by SKU, so acknowledge and consume can find each one's token. Detail
 * queries also set m_Currency, which getCurrency returns.
 */
package com.quanevo.bfg.placeholder.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameNativeMsgProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing. Store answers come back on the UI thread and reach the engine through
 * nativeBillingPurchase (message 6000) and, for item details, message 5001; only a purchase the
 * store reports as purchased is passed on with its SKU.
 */
public class BillingGoogleNew extends Billing implements PurchasesUpdatedListener {

    private static final String TAG = "BillingGoogleNew";
    private final GameActivity m_Activity;
    /**
     * Null until onCreate, so each store call assumes onCreate has already run.
     */
    private BillingClient m_Client;
    // The store's purchases by SKU, for acknowledge and consume, which are given SKUs.
    private final Map<String, Purchase> m_Purchases = new HashMap<>();
    /**
     * Empty until a detail query returns a one-time offer, then the currency of the last offer
     * seen.
     */
    private String m_Currency = "";

    public BillingGoogleNew(GameActivity activity) {
        m_Activity = activity;
    }

    @Override
    public void onCreate() {
        // With pending purchases enabled, a purchase still awaiting payment can arrive; report
        // skips it until its state is PURCHASED.
        m_Client = BillingClient.newBuilder(m_Activity).setListener(this).enablePendingPurchases().build();
        // The null job only starts the connection, with nothing to run once it is set up.
        whenConnected(null);
    }

    @Override
    public void onDestroy() {
        m_Client.endConnection();
    }

    /** Runs job once the client is connected; a failed connection lets the store's answer report it. */
    private void whenConnected(Runnable job) {
        // Readiness is checked on every call, so a dropped connection is reopened by the next
        // request; the disconnect callback is empty.
        if (m_Client.isReady()) {
            if (job != null) job.run();
            return;
        }
        m_Client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // For example, a getPurchases whose setup failed gets a non-OK code from its query
                // and sends that code with no SKU.
                if (job != null) job.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void getPurchases() {
        // Only one-time in-app products are queried, not subscriptions.
        whenConnected(() -> m_Client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    // The Play response code goes to the engine unchanged.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        nativeBillingPurchase(0, result.getResponseCode(), null, null);
                    } else if (purchases.isEmpty()) {
                        // When nothing is owned, the empty-list state is sent instead of any
                        // purchase message.
                        m_Activity.m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_OnPurchaseItemResult,
                                String.valueOf(GameNativeMsgProcessor.IAPPurchaseState.E_EMPTY_PURCHASED_IAPP_LIST), "");
                    } else {
                        // Owned purchases are sent with RESULT_ITEM_RESTORED rather than OK; a
                        // list holding only pending purchases sends nothing.
                        report(IInAppBillingResponceCode.RESULT_ITEM_RESTORED, purchases);
                    }
                }));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // OK with a null list falls through to the last branch and sends OK with no SKU.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            report(code, purchases);
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An item the user already owns is answered with a fresh query, so the engine receives
            // it as restored.
            getPurchases();
        } else {
            // USER_CANCELED and every other code go to the engine unchanged, with no SKU.
            nativeBillingPurchase(0, code, null, null);
        }
    }

    /**
     * Sends each SKU of each completed purchase with the same token; a purchase of two products
     * sends two messages, and both SKUs map to the one Purchase in m_Purchases.
     */
    private void report(int code, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending purchases are neither stored nor reported here.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            for (String sku : purchase.getProducts()) {
                m_Purchases.put(sku, purchase);
                nativeBillingPurchase(0, code, sku, purchase.getPurchaseToken());
            }
        }
    }

    @Override
    public void requestDetails(String[] sku) {
        // Without a type, the SKUs are looked up as one-time in-app products.
        requestDetails(sku, BillingClient.ProductType.INAPP);
    }

    @Override
    public void requestDetails(String[] sku, String type) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id in one call gets the same product type.
        for (String id : sku) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        whenConnected(() -> m_Client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, detailsList) -> {
                    // The details are sent even when the query fails, with the store's response
                    // code and whatever list came back.
                    JSONArray items = new JSONArray();
                    try {
                        for (ProductDetails details : detailsList) {
                            JSONObject item = new JSONObject().put("productId", details.getProductId());
                            // Products without a one-time offer, such as subscriptions, get an
                            // item that holds only productId.
                            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                            if (offer != null) {
                                // Overwritten for each offer, so if products have different
                                // currencies the last one wins.
                                m_Currency = offer.getPriceCurrencyCode();
                                // A price of 0.99 USD gives price_amount_micros 990000 and
                                // price_currency_code "USD"; price is the store's formatted
                                // string.
                                item.put("price", offer.getFormattedPrice())
                                        .put("price_amount_micros", offer.getPriceAmountMicros())
                                        .put("price_currency_code", offer.getPriceCurrencyCode());
                            }
                            items.put(item);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "details", e);
                    }
                    m_Activity.m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_IAPItemDetailsRequestResultWithJSON,
                            String.valueOf(result.getResponseCode()), items.toString());
                }));
    }

    @Override
    public void onMobileIntegrationInitialized() {
    }

    @Override
    public void purchase(String sku, String accountId) {
        // Buying starts with a details query, because the billing flow needs a ProductDetails
        // object, not a SKU.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build();
        whenConnected(() -> m_Client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (result, detailsList) -> {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || detailsList.isEmpty()) {
                        // An empty list takes precedence over the code: a failed query that
                        // returns no details is reported as RESULT_ITEM_UNAVAILABLE, not as the
                        // failure code.
                        nativeBillingPurchase(0, detailsList.isEmpty() ? IInAppBillingResponceCode.RESULT_ITEM_UNAVAILABLE : result.getResponseCode(), null, null);
                        return;
                    }
                    BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(detailsList.get(0)).build()));
                    // A null or empty account id is left off the flow.
                    if (accountId != null && !accountId.isEmpty()) params.setObfuscatedAccountId(accountId);
                    // Opens the store's purchase screen over m_Activity; the purchase itself
                    // arrives later in onPurchasesUpdated, so only a failure to launch is reported
                    // here.
                    BillingResult launch = m_Client.launchBillingFlow(m_Activity, params.build());
                    if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        nativeBillingPurchase(0, launch.getResponseCode(), null, null);
                    }
                }));
    }

    @Override
    public void acknowledge(String sku) {
        Purchase purchase = m_Purchases.get(sku);
        // Unknown SKUs are skipped, as are purchases whose stored Purchase, as the store last
        // returned it, already reads as acknowledged.
        if (purchase == null || purchase.isAcknowledged()) return;
        whenConnected(() -> m_Client.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                result -> Log.d(TAG, "acknowledge " + sku + ": " + result.getResponseCode())));
    }

    @Override
    public void consume(String sku) {
        // Removed before the call, so after a failed consume the SKU has no entry until the
        // purchase is queried again.
        Purchase purchase = m_Purchases.remove(sku);
        if (purchase == null) return;
        whenConnected(() -> m_Client.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (result, token) -> Log.d(TAG, "consume " + sku + ": " + result.getResponseCode())));
    }

    @Override
    public String getName() {
        return "BillingGoogleNew";
    }

    @Override
    public String getCurrency() {
        return m_Currency;
    }
}
