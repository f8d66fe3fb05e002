// Stand-in for the IAM client-portal library's preference store (not served by any registry): SharedPreferences.
package com.zoho.accounts.clientframework.prefutil;

import android.content.Context;
import android.content.SharedPreferences;

public class NewSharedPref {
    private static final String PREF_NAME = "iam_client_portal_prefs";
    private final SharedPreferences preferences;

    public NewSharedPref(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getFromStoredPref(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setBooleanIntoStoredPref(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanFromStoredPref(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
