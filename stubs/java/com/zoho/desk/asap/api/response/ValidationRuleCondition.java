// Stand-in for the help-desk SDK's ValidationRuleCondition response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

/** One numbered condition of a rule: the field it reads, the comparison and the values compared with. */
public class ValidationRuleCondition {

    private String fieldName;

    private String condition;

    private ArrayList<String> value;

    public String getFieldName() {
        return fieldName;
    }

    public String getCondition() {
        return condition;
    }

    public ArrayList<String> getValue() {
        return value;
    }
}
