// Stand-in for the Google Play Billing Library (com.android.billingclient:billing, not served here): the client
// of a store with no paying player. It lists any product asked for, with the price a test's own call (setCatalogPrice)
// put in the store's catalogue, else without one; a purchase flow ends
// cancelled (USER_CANCELED) unless a test's own call (payNextPurchase) has the player pay for the next one. A paid
// purchase is kept by the store (per application), reported to the purchases listener and to the AppsFlyer
// purchase connector. Answers arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.api.PurchaseClient;

import java.util.ArrayList;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<Context, List<Purchase>> owned = new WeakHashMap<>();
    private static double[] nextPrice;
    private static String nextCurrency;
    private static final Map<String, ProductDetails.OneTimePurchaseOfferDetails> catalog = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Purchase> purchases;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        synchronized (owned) {
            List<Purchase> list = owned.get(context.getApplicationContext());
            if (list == null) owned.put(context.getApplicationContext(), list = new ArrayList<>());
            purchases = list;
        }
        this.listener = listener;
    }

    /** Test-facing: the player pays price in currency for the next purchase flow. */
    public static synchronized void payNextPurchase(double price, String currency) {
        nextPrice = new double[] {price};
        nextCurrency = currency;
    }

    /** Test-facing: the store's catalogue lists productId at this price (micros of the currency's unit). */
    public static synchronized void setCatalogPrice(String productId, long priceAmountMicros, String currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currency));
        catalog.put(productId, new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, currency,
                format.format(priceAmountMicros / 1e6)));
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without any check here, while the library's build throws when
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        // A client can connect again after this here, while the library's client cannot be used
        // once its connection is ended.
        connected = false;
    }

    public boolean isReady() {
        return connected;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            synchronized (BillingClient.class) {
                details.add(new ProductDetails(product.productId, product.productType, catalog.get(product.productId)));
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(result(code()), connected ? details : new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        String productId = params.products.get(0).productDetails.getProductId();
        double[] price;
        String currency;
        synchronized (BillingClient.class) {
            price = nextPrice;
            currency = nextCurrency;
            nextPrice = null;
        }
        main.post(() -> {
            if (find(productId, null) != null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
            } else if (price == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                Purchase purchase = new Purchase(productId, UUID.randomUUID().toString());
                synchronized (owned) {
                    purchases.add(purchase);
                }
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
                PurchaseClient.purchaseCompleted(productId, purchase.getPurchaseToken(), price[0], currency);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /**
     * The params are ignored here, so every owned purchase comes back, in-app and subscription
     * alike, while the library returns only those of the product type asked for.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        main.post(() -> {
            List<Purchase> list;
            synchronized (owned) {
                list = connected ? new ArrayList<>(purchases) : new ArrayList<>();
            }
            purchasesListener.onQueryPurchasesResponse(result(code()), list);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        main.post(() -> {
            Purchase purchase = connected ? find(null, params.purchaseToken) : null;
            // An unacknowledged purchase is kept for good here, while Google Play refunds and
            // revokes one left unacknowledged for three days.
            if (purchase != null) purchase.acknowledged = true;
            ackListener.onAcknowledgePurchaseResponse(result(purchase != null ? code() : notOwned()));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        main.post(() -> {
            Purchase purchase = connected ? find(null, params.purchaseToken) : null;
            synchronized (owned) {
                purchases.remove(purchase);
            }
            consumeListener.onConsumeResponse(result(purchase != null ? code() : notOwned()), params.purchaseToken);
        });
    }

    private Purchase find(String productId, String token) {
        synchronized (owned) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().get(0).equals(productId) || purchase.getPurchaseToken().equals(token)) return purchase;
            }
        }
        return null;
    }

    private int code() {
        return connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    private int notOwned() {
        return connected ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }
}
