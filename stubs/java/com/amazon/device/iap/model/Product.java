// Stand-in for the Amazon Appstore SDK (com.amazon.device:amazon-appstore-sdk, not served here): a product of the catalogue.
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final String price;

    public Product(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price; null when the store has none. */
    public String getPrice() {
        return price;
    }
}
