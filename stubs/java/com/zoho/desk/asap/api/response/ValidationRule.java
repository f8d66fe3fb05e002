// Stand-in for the help-desk SDK's ValidationRule response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

/** A rule on one field (fieldName): when a condition pattern holds, the field shows the action's alert. */
public class ValidationRule {

    private String id;

    private String fieldName;

    private ArrayList<FieldCondition> fieldConditions;

    public String getId() {
        return id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public ArrayList<FieldCondition> getFieldConditions() {
        return fieldConditions;
    }

    public static class FieldCondition {

        private ArrayList<ValidationRuleCondition> conditions;

        private String pattern;

        private ValidationRuleAction actions;

        public ArrayList<ValidationRuleCondition> getConditions() {
            return conditions;
        }

        public String getPattern() {
            return pattern;
        }

        public ValidationRuleAction getActions() {
            return actions;
        }
    }
}
