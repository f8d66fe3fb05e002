/*
 * A list of time zone strings with a version number, parsed by Gson. Before data is loaded, the
 * list is empty and the version is 0.
 */
package com.zoho.desk.conversation.pojo.resources;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ZDTimeZone {
    @Expose
    @SerializedName("timeZones")
    public ArrayList<String> timeZones = new ArrayList<>();

    @Expose
    @SerializedName("version")
    public int version = 0;

    public ArrayList<String> getTimeZones() {
        return this.timeZones;
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * Stores the given list itself, not a copy; later changes to that list show through
     * getTimeZones.
     */
    public void setTimeZones(ArrayList<String> arrayList) {
        this.timeZones = arrayList;
    }

    public void setVersion(int i) {
        this.version = i;
    }
}
