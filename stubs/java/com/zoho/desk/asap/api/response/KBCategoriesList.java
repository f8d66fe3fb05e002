// Stand-in for the help-desk SDK's KBCategoriesList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class KBCategoriesList {

    private ArrayList<KBCategory> data = new ArrayList<>();

    public ArrayList<KBCategory> getData() {
        return data;
    }

    public void setData(ArrayList<KBCategory> data) {
        this.data = data;
    }
}
