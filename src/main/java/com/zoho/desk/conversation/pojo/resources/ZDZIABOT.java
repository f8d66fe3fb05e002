/*
 * A labels map from string keys to string texts, read from the labels JSON key; it starts empty,
 * and the setter stores whatever map it is given, including null.
 */
package com.zoho.desk.conversation.pojo.resources;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ZDZIABOT {
    @Expose
    @SerializedName("labels")
    public HashMap<String, String> labels = new HashMap<>();

    public HashMap<String, String> getLabels() {
        return this.labels;
    }

    public void setLabels(HashMap<String, String> hashMap) {
        this.labels = hashMap;
    }
}
