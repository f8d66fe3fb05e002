package com.quanevo.bfg.placeholder.billing;

import com.quanevo.bfg.placeholder.GameActivity;

// First cut: compiles the game; the store connection follows with the billing work.
public class BillingGoogleNew extends Billing {

    private final GameActivity m_Activity;

    public BillingGoogleNew(GameActivity activity) {
        m_Activity = activity;
    }

    @Override public void getPurchases() { }
    @Override public void requestDetails(String[] sku) { }
    @Override public void requestDetails(String[] sku, String type) { }
    @Override public void onMobileIntegrationInitialized() { }
    @Override public void purchase(String sku, String accountId) { }
    @Override public void acknowledge(String purchaseToken) { }
    @Override public void consume(String purchaseToken) { }
    @Override public String getName() { return "BillingGoogleNew"; }
    @Override public String getCurrency() { return ""; }
}
