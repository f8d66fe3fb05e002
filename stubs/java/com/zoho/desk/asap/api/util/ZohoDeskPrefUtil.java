// Stand-in for the help-desk SDK's stored settings (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zoho.desk.asap.api.response.DeskUserProfile;

/** App credentials, the portal config (desk key...), the signed-in user's token and profile. */
public class ZohoDeskPrefUtil {

    private static ZohoDeskPrefUtil instance;

    private final SharedPreferences prefs;

    private ZohoDeskPrefUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("zdportal_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized ZohoDeskPrefUtil getInstance(Context context) {
        if (instance == null) instance = new ZohoDeskPrefUtil(context);
        return instance;
    }

    /** Other credentials make the stored portal config stale, so it is fetched again. */
    public void checkAndSaveAppCredentials(long orgId, String appId) {
        if (orgId == getOrgId() && String.valueOf(appId).equals(getAppId())) return;
        prefs.edit().putLong("orgId", orgId).putString("appId", appId)
                .remove("deskKey").remove("hcId").remove("domain").putBoolean("initFetchDone", false).apply();
    }

    public String getAppId() {
        return prefs.getString("appId", null);
    }

    public long getOrgId() {
        return prefs.getLong("orgId", -1);
    }

    public void saveConfig(String deskKey, String hcId, String domain) {
        prefs.edit().putString("deskKey", deskKey).putString("hcId", hcId).putString("domain", domain)
                .putBoolean("initFetchDone", true).apply();
    }

    public String getDeskKey() {
        return prefs.getString("deskKey", null);
    }

    public String getHCId() {
        return prefs.getString("hcId", null);
    }

    public String getDomain() {
        return prefs.getString("domain", null);
    }

    public boolean isInitFetchDone() {
        return prefs.getBoolean("initFetchDone", false);
    }

    public void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public void setUserPref(DeskUserProfile profile) {
        prefs.edit().putString("userProfile", new Gson().toJson(profile)).apply();
    }

    public boolean isUserSignedIn() {
        return getToken() != null && prefs.contains("userProfile");
    }

    public void removeUser() {
        prefs.edit().remove("token").remove("userProfile").apply();
    }
}
