// Stand-in for the Google Play Billing Library (com.android.billingclient:billing, not served here): a callback of the billing client.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
