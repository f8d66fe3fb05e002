// Stand-in for the help-desk SDK's TicketField response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class TicketField {

    private String id;

    private String apiName;

    private String name;

    private String displayLabel;

    private String type;

    private boolean isMandatory;

    private boolean isCustomField;

    private boolean isReadOnly;

    private int maxLength;

    private String defaultValue;

    private String toolTip;

    private ArrayList<String> allowedValues;

    public String getId() {
        return id;
    }

    public String getApiName() {
        return apiName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    /** The form shows another label for some fields. */
    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public String getType() {
        return type;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public boolean isCustomField() {
        return isCustomField;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getToolTip() {
        return toolTip;
    }

    /** A pick list's values. */
    public ArrayList<String> getAllowedValues() {
        return allowedValues;
    }
}
