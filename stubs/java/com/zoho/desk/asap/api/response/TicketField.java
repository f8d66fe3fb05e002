// Stand-in for the help-desk SDK's TicketField response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Describes one field of a ticket form through plain getters and setters that check nothing. The
 * dependency map, status mappings, items and dependent fields start out empty, so their getters
 * give an empty collection until a setter passes null. allowedValues has no starting value and
 * reads as null until it is set. items and dependField have no setters, so a caller changes them
 * only through the list its getter returns.
 */
public class TicketField {

    private String id;

    private String apiName;

    private String name;

    private String displayLabel;

    private String type;

    private boolean isMandatory;

    private boolean isCustomField;

    private boolean isReadOnly;

    private boolean isNested;

    private boolean isPHI;

    private int maxLength;

    private int decimalPlaces;

    private String defaultValue;

    private String toolTip;

    private String toolTipType;

    private ArrayList<String> allowedValues;

    private HashMap<String, HashMap<String, ArrayList<String>>> dependancyMappingResponseMap = new HashMap<>();

    private ArrayList<StatusMapping> statusMapping = new ArrayList<>();

    private ArrayList<Item> items = new ArrayList<>();

    private ArrayList<DependField> dependField = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public boolean isCustomField() {
        return isCustomField;
    }

    public void setCustomField(boolean isCustomField) {
        this.isCustomField = isCustomField;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public boolean isNested() {
        return isNested;
    }

    public void setNested(boolean isNested) {
        this.isNested = isNested;
    }

    public boolean isPHI() {
        return isPHI;
    }

    public void setPHI(boolean isPHI) {
        this.isPHI = isPHI;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public String getToolTipType() {
        return toolTipType;
    }

    public void setToolTipType(String toolTipType) {
        this.toolTipType = toolTipType;
    }

    public ArrayList<String> getAllowedValues() {
        return allowedValues;
    }

    public void setAllowedValues(ArrayList<String> allowedValues) {
        this.allowedValues = allowedValues;
    }

    public HashMap<String, HashMap<String, ArrayList<String>>> getDependancyMappingResponseMap() {
        return dependancyMappingResponseMap;
    }

    public void setDependancyMappingResponseMap(HashMap<String, HashMap<String, ArrayList<String>>> dependancyMappingResponseMap) {
        this.dependancyMappingResponseMap = dependancyMappingResponseMap;
    }

    public ArrayList<StatusMapping> getStatusMapping() {
        return statusMapping;
    }

    public void setStatusMapping(ArrayList<StatusMapping> statusMapping) {
        this.statusMapping = statusMapping;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public ArrayList<DependField> getDependField() {
        return dependField;
    }

    /** One value of a pick list, with its id. */
    public static class Item {

        private String id;

        private String value;

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }

    /** A field that depends on this one: the conditions (when this field has one of the values) under which it applies. */
    public static class DependField {

        private ArrayList<Condition> condition = new ArrayList<>();

        public ArrayList<Condition> getCondition() {
            return condition;
        }
    }

    public static class Condition {

        private ArrayList<When> when = new ArrayList<>();

        public ArrayList<When> getWhen() {
            return when;
        }
    }

    public static class When {

        private ArrayList<String> values = new ArrayList<>();

        public ArrayList<String> getValues() {
            return values;
        }
    }

    /** A status of the portal and the state it maps to (Open, On Hold, Closed). */
    public static class StatusMapping {

        private String name;

        private String mappingValue;

        public String getName() {
            return name;
        }

        public String getMappingValue() {
            return mappingValue;
        }
    }
}
