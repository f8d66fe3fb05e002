// Stand-in for the help-desk SDK's Product response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class Product {

    private String id;

    private String productName;

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }
}
