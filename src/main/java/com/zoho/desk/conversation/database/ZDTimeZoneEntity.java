/*
 * Holds the time zones as one string, empty until set.
 */
package com.zoho.desk.conversation.database;

public class ZDTimeZoneEntity {
    public String timeZones = "";

    public String getTimeZones() {
        return this.timeZones;
    }

    public void setTimeZones(String str) {
        this.timeZones = str;
    }
}
