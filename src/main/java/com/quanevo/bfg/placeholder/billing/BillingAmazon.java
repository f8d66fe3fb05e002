/*
 * Connects Amazon's in-app purchasing service to the game's billing interface. onCreate registers
 * this class as the listener, onResume asks for user data to learn the currency, and the request
 * methods start store calls whose answers arrive in the on...Response callbacks. Those callbacks
 * file receipts by SKU in m_Receipts, which acknowledge and consume later read, so a SKU can be
 * fulfilled only after a purchase or restore answer has filed its receipt.
 */
package com.quanevo.bfg.placeholder.billing;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameNativeMsgProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Amazon Appstore billing. The store's answers reach the engine through nativeBillingPurchase
 * (message 6000) and, for item details, message 5001; only a purchase the store reports as
 * successful is passed on with its SKU. Acknowledge and consume both fulfil the SKU's receipt.
 */
public class BillingAmazon extends Billing implements PurchasingListener {

    private static final String TAG = "BillingAmazon";
    private final GameActivity m_Activity;
    // The store's receipts by SKU, for acknowledge and consume, which are given SKUs.
    private final Map<String, Receipt> m_Receipts = new HashMap<>();
    private String m_Currency = "";

    public BillingAmazon(GameActivity activity) {
        m_Activity = activity;
    }

    @Override
    public void onCreate() {
        // The listener must be registered before the other PurchasingService calls, because their
        // answers arrive only through it.
        PurchasingService.registerListener(m_Activity.getApplicationContext(), this);
    }

    @Override
    public void onResume() {
        // Asked on every resume, so m_Currency follows the signed-in user's marketplace; it stays
        // empty until a successful answer arrives.
        PurchasingService.getUserData();
    }

    @Override
    public void getPurchases() {
        // true asks for the whole purchase history rather than only the changes since the last
        // call, so every owned receipt is reported again as restored.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void requestDetails(String[] sku) {
        // Duplicate SKUs collapse into one in the set; the array must not be null.
        PurchasingService.getProductData(new HashSet<>(Arrays.asList(sku)));
    }

    @Override
    public void requestDetails(String[] sku, String type) {
        // Amazon's request takes no product type, so type is ignored.
        requestDetails(sku);
    }

    @Override
    public void onMobileIntegrationInitialized() {
    }

    @Override
    public void purchase(String sku, String accountId) {
        // accountId is not passed to Amazon; the outcome arrives in onPurchaseResponse.
        PurchasingService.purchase(sku);
    }

    @Override
    public void acknowledge(String sku) {
        // A SKU with no filed receipt is ignored. acknowledge keeps the receipt, so a later
        // consume of the same SKU notifies fulfilment again.
        Receipt receipt = m_Receipts.get(sku);
        if (receipt != null) PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }

    @Override
    public void consume(String sku) {
        // The receipt is removed, so a second consume of the same SKU does nothing.
        Receipt receipt = m_Receipts.remove(sku);
        if (receipt != null) PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }

    @Override
    public String getName() {
        return "BillingAmazon";
    }

    @Override
    public String getCurrency() {
        return m_Currency;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        // On a failed request the previous currency, empty at first, is kept.
        if (response.getRequestStatus() != UserDataResponse.RequestStatus.SUCCESSFUL) return;
        try {
            // The marketplace code is used as a locale's country, so "US" gives "USD"; a code with
            // no ISO currency throws IllegalArgumentException, which is only logged.
            m_Currency = Currency.getInstance(new Locale("", response.getUserData().getMarketplace())).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "no currency for marketplace " + response.getUserData().getMarketplace());
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // A failed request still sends message 5001, with RESULT_ERROR and the empty array "[]".
        boolean ok = response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL;
        JSONArray items = new JSONArray();
        try {
            if (ok) for (Product product : response.getProductData().values()) {
                JSONObject item = new JSONObject().put("productId", product.getSku());
                // Amazon gives the price only as a display string, so items carry no micros or
                // currency code fields.
                if (product.getPrice() != null) item.put("price", product.getPrice());
                items.put(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "details", e);
        }
        m_Activity.m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_IAPItemDetailsRequestResultWithJSON,
                String.valueOf(ok ? IInAppBillingResponceCode.RESULT_OK : IInAppBillingResponceCode.RESULT_ERROR), items.toString());
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                Receipt receipt = response.getReceipt();
                // The receipt is filed before the engine hears of the purchase, so it is already
                // there for a later acknowledge or consume.
                m_Receipts.put(receipt.getSku(), receipt);
                nativeBillingPurchase(0, IInAppBillingResponceCode.RESULT_OK, receipt.getSku(), receipt.getReceiptId());
                break;
            // An owned SKU is not reported as an error: a full restore is started, and
            // onPurchaseUpdatesResponse reports it as RESULT_ITEM_RESTORED.
            case ALREADY_PURCHASED:
                getPurchases();
                break;
            case INVALID_SKU:
                nativeBillingPurchase(0, IInAppBillingResponceCode.RESULT_ITEM_UNAVAILABLE, null, null);
                break;
            case NOT_SUPPORTED:
                nativeBillingPurchase(0, IInAppBillingResponceCode.RESULT_BILLING_UNAVAILABLE, null, null);
                break;
            // Any other status, such as FAILED, maps to RESULT_ERROR with no SKU.
            default:
                nativeBillingPurchase(0, IInAppBillingResponceCode.RESULT_ERROR, null, null);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        // A failed restore sends one RESULT_ERROR with no SKU, and no empty-list state.
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            nativeBillingPurchase(0, IInAppBillingResponceCode.RESULT_ERROR, null, null);
            return;
        }
        int restored = 0;
        for (Receipt receipt : response.getReceipts()) {
            // Cancelled receipts are neither filed nor reported.
            if (receipt.isCanceled()) continue;
            // A later receipt for the same SKU replaces the earlier one in the map.
            m_Receipts.put(receipt.getSku(), receipt);
            nativeBillingPurchase(0, IInAppBillingResponceCode.RESULT_ITEM_RESTORED, receipt.getSku(), receipt.getReceiptId());
            restored++;
        }
        // The empty-list state goes out only when nothing was restored: two valid receipts and one
        // cancelled one send two restores and no empty-list message.
        if (restored == 0) {
            m_Activity.m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_OnPurchaseItemResult,
                    String.valueOf(GameNativeMsgProcessor.IAPPurchaseState.E_EMPTY_PURCHASED_IAPP_LIST), "");
        }
    }
}
