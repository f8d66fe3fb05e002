// Stand-in for the help-desk SDK's ValidationRulesList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class ValidationRulesList {

    private ArrayList<ValidationRule> data = new ArrayList<>();

    public ArrayList<ValidationRule> getData() {
        return data;
    }
}
