// Stand-in for the help-desk SDK's LayoutRule response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class LayoutRule {

    private String id;

    private ArrayList<FieldCondition> fieldConditions;

    public String getId() {
        return id;
    }

    public ArrayList<FieldCondition> getFieldConditions() {
        return fieldConditions;
    }

    /** Numbered conditions, a pattern joining their numbers ("1 AND (2 OR 3)") and the action. */
    public static class FieldCondition {

        private ArrayList<ValidationRuleCondition> conditions;

        private String pattern;

        private LayoutRuleAction actions;

        public ArrayList<ValidationRuleCondition> getConditions() {
            return conditions;
        }

        public String getPattern() {
            return pattern;
        }

        public LayoutRuleAction getActions() {
            return actions;
        }
    }
}
