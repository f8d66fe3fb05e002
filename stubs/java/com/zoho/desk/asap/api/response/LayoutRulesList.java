// Stand-in for the help-desk SDK's LayoutRulesList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class LayoutRulesList {

    private ArrayList<LayoutRule> data = new ArrayList<>();

    public ArrayList<LayoutRule> getData() {
        return data;
    }
}
