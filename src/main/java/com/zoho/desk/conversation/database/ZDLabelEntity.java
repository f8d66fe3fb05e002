/*
 * Holds one key and value text pair, both empty until set; the constant gives its table name.
 */
package com.zoho.desk.conversation.database;

public class ZDLabelEntity {
    public static final String TABLE_NAME_RESOURCES = "ZDLabelEntity";
    public String key = "";
    public String value = "";

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public void setKey(String str) {
        this.key = str;
    }

    public void setValue(String str) {
        this.value = str;
    }
}
