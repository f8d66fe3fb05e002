// Stand-in for the Amazon Appstore SDK (com.amazon.device:amazon-appstore-sdk, not served here): the store, with no paying player. It lists
// any SKU asked for, with the price a test's own call (setCatalogPrice) put in the store's catalogue, else without
// one; a purchase fails (FAILED, as when the player cancels) unless a test's own
// call (payNextPurchase) has the player pay for the next one. Receipts are kept per application; fulfilled
// consumables are no longer reported. Answers arrive on the main thread, to the registered listener.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class PurchasingService {
    private static final Map<Context, List<Receipt>> receipts = new WeakHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static PurchasingListener listener;
    private static List<Receipt> owned;
    private static final Set<String> fulfilled = new HashSet<>();
    private static ProductType nextPaid;
    private static final Map<String, String> catalog = new HashMap<>();

    private PurchasingService() {
    }

    /** Test-facing: the player pays for the next purchase, a product of this type. */
    public static synchronized void payNextPurchase(ProductType type) {
        nextPaid = type;
    }

    /** Test-facing: the store's catalogue lists sku at this formatted price. */
    public static synchronized void setCatalogPrice(String sku, String price) {
        catalog.put(sku, price);
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
        owned = receipts.computeIfAbsent(context.getApplicationContext(), k -> new ArrayList<>());
    }

    public static RequestId getUserData() {
        main.post(() -> listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL,
                new UserData(UUID.randomUUID().toString(), "US"))));
        return new RequestId();
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<>();
        for (String sku : skus) products.put(sku, new Product(sku, catalog.get(sku)));
        main.post(() -> listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
        return new RequestId();
    }

    public static synchronized RequestId purchase(String sku) {
        ProductType paid = nextPaid;
        nextPaid = null;
        List<Receipt> list = owned;
        main.post(() -> {
            Receipt receipt = null;
            PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.FAILED;
            synchronized (PurchasingService.class) {
                for (Receipt r : list) {
                    if (r.getSku().equals(sku) && (r.getProductType() != ProductType.CONSUMABLE || !fulfilled.contains(r.getReceiptId()))) {
                        status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
                    }
                }
                if (status == PurchaseResponse.RequestStatus.FAILED && paid != null) {
                    receipt = new Receipt(UUID.randomUUID().toString(), sku, paid);
                    list.add(receipt);
                    status = PurchaseResponse.RequestStatus.SUCCESSFUL;
                }
            }
            listener.onPurchaseResponse(new PurchaseResponse(status, receipt));
        });
        return new RequestId();
    }

    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        List<Receipt> list = new ArrayList<>();
        for (Receipt r : owned) {
            if (r.getProductType() != ProductType.CONSUMABLE || !fulfilled.contains(r.getReceiptId())) list.add(r);
        }
        main.post(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, list)));
        return new RequestId();
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) fulfilled.add(receiptId);
    }
}
