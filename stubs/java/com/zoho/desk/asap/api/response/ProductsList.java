// Stand-in for the help-desk SDK's ProductsList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class ProductsList {

    private ArrayList<Product> data = new ArrayList<>();

    public ArrayList<Product> getData() {
        return data;
    }
}
