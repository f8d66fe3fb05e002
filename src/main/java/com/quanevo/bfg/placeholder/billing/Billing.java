/*
 * Declares the store-neutral purchase operations that a concrete store class implements. It also
 * holds two static helpers: create picks the store class from the app's installer, and
 * nativeBillingPurchase forwards a purchase outcome to the game activity.
 */
package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;

import com.quanevo.bfg.placeholder.GameActivity;

public abstract class Billing extends ActivityObserver {

    public static final int BILLING_REQUEST_CODE = 1001;

    /**
     * Purchase response codes, whose numbering skips 2 and 9 to 11.
     */
    public class IInAppBillingResponceCode {
        public static final int RESULT_OK = 0;
        public static final int RESULT_USER_CANCELED = 1;
        public static final int RESULT_BILLING_UNAVAILABLE = 3;
        public static final int RESULT_ITEM_UNAVAILABLE = 4;
        public static final int RESULT_DEVELOPER_ERROR = 5;
        public static final int RESULT_ERROR = 6;
        public static final int RESULT_ITEM_ALREADY_OWNED = 7;
        public static final int RESULT_ITEM_NOT_OWNED = 8;
        public static final int RESULT_ITEM_RESTORED = 12;
    }

    public abstract void getPurchases();
    public abstract void requestDetails(String[] sku);
    public abstract void requestDetails(String[] sku, String type);
    public abstract void onMobileIntegrationInitialized();
    public abstract void purchase(String sku, String accountId);
    public abstract void acknowledge(String sku);
    public abstract void consume(String sku);
    public abstract String getName();
    public abstract String getCurrency();

    /**
     * Does nothing in this class.
     */
    public void startPurchaseItem(String sku, String currency) {
    }

    /**
     * Only the SKU is passed on, for nativeCheckPurchase to compare; the id and the purchase token
     * are not used. A null SKU sends null purchase info.
     */
    public static void nativeBillingPurchase(int id, int responceCode, String sku, String purchaseToken) {
        String[] purchaseInfo = null;
        if (sku != null) {
            purchaseInfo = new String[] {sku};
        }
        GameActivity.getGameActivity().nativeCheckPurchase(responceCode, purchaseInfo);
    }

    public static Billing create(Activity activity){
        // With the constant on the left, a null installer name (as for an install not made through
        // a store) falls through to BillingGoogleNew. Both store classes are built with the
        // current game activity. The activity argument is only used to look up the installer.
        if("com.amazon.venezia".equals(activity.getPackageManager().getInstallerPackageName(activity.getPackageName())))
            return new BillingAmazon(GameActivity.getGameActivity());
        else
            return new BillingGoogleNew(GameActivity.getGameActivity());
    }

}
