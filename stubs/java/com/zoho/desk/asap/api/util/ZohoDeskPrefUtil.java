// Stand-in for the help-desk SDK's stored settings (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zoho.desk.asap.api.response.ASAPLocale;
import com.zoho.desk.asap.api.response.DeskUserProfile;

import java.util.ArrayList;
import java.util.List;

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

    /** The ASAP app id the host initialised the portal with (the chat opens for it). */
    public String getAsapId() {
        return getAppId();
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

    /** The help centre's preferences (visibility of its modules, guest tickets, languages, bots), synced from the portal. */
    public void saveHCPreferences(JsonObject preferences) {
        prefs.edit().putString("hcPreferences", preferences.toString()).apply();
    }

    /** The synced help-centre preferences ({} before the first sync). */
    private JsonObject hcPreferences() {
        return JsonParser.parseString(prefs.getString("hcPreferences", "{}")).getAsJsonObject();
    }

    private boolean hcPreference(String name) {
        JsonObject preferences = hcPreferences();
        JsonElement value = preferences.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    public boolean isHelpCenterPublic() {
        return hcPreference("isHelpCenterPublic");
    }

    public boolean isKBVisisble() {
        return hcPreference("isKBVisible");
    }

    public boolean isForumVisible() {
        return hcPreference("isForumVisible");
    }

    public boolean showSubmitTicketForGuest() {
        return hcPreference("showSubmitTicketForGuest");
    }

    public boolean isZiaBotEnabled() {
        return hcPreference("isZiaBotEnabled");
    }

    public boolean isZiaGuideEnabled() {
        return hcPreference("isZiaGuideEnabled");
    }

    public boolean isLiveChatInitiated() {
        return prefs.getBoolean("liveChatInitiated", false);
    }

    /** The help centre's languages. */
    public List<ASAPLocale> getLocales() {
        JsonObject preferences = hcPreferences();
        if (!preferences.has("locales")) return new ArrayList<>();
        return new Gson().fromJson(preferences.get("locales"), new TypeToken<List<ASAPLocale>>() { }.getType());
    }

    /** The department the host limits tickets to, if any. */
    public String getDepartmentId() {
        return prefs.getString("departmentId", null);
    }

    public String getCurrentUserID() {
        JsonObject profile = JsonParser.parseString(prefs.getString("userProfile", "{}")).getAsJsonObject();
        return profile.has("id") ? profile.get("id").getAsString() : null;
    }

    public String getCurrentUserName() {
        return userField("name");
    }

    public String getCurrentUserPhotoURL() {
        return userField("photoURL");
    }

    private String userField(String name) {
        JsonObject profile = JsonParser.parseString(prefs.getString("userProfile", "{}")).getAsJsonObject();
        return profile.has(name) && !profile.get(name).isJsonNull() ? profile.get(name).getAsString() : null;
    }

    /** The community category the host limits the community to, if any. */
    public String getCommunityCategoryId() {
        return prefs.getString("communityCategoryId", null);
    }

    public long getCacheClearedTime() {
        return prefs.getLong("cacheClearedTime", 0);
    }

    public void setCacheClearedTime(long time) {
        prefs.edit().putLong("cacheClearedTime", time).apply();
    }

    // ---- knowledge base ----
    private String hcString(String name) {
        JsonObject preferences = hcPreferences();
        JsonElement value = preferences.get(name);
        return value != null && !value.isJsonNull() ? value.getAsString() : null;
    }

    /** The help centre's first language (its primary locale), null before the preferences are synced. */
    public String getPrimaryLocale() {
        List<ASAPLocale> locales = getLocales();
        return locales.isEmpty() ? null : locales.get(0).getLocale();
    }

    /** Where article searches look ("category", "section"; anything else: the whole knowledge base). */
    public String getSearchScope() {
        return hcString("searchScope");
    }

    /** The version of the portal's article style sheet. */
    public String getKbArticleCSSVersion() {
        return hcString("kbArticleCSSVersion");
    }

    /** The knowledge-base root categories the user may see (null: all). */
    public List<String> getKbRootCategIds() {
        JsonObject preferences = hcPreferences();
        if (!preferences.has("kbRootCategIds")) return null;
        return new Gson().fromJson(preferences.get("kbRootCategIds"), new TypeToken<List<String>>() { }.getType());
    }

    public boolean isTagsVisible() {
        return hcPreference("isTagsVisible");
    }

    /** Whether a dislike asks for feedback: "hide", "show" or "anonymous" (ArticleFeedbackFormOnDislike keys). */
    public String showFeedbackFormOnDislike() {
        String value = hcString("showFeedbackFormOnDislike");
        return value != null ? value : "hide";
    }

    public SharedPreferences.Editor getPrefEditor() {
        return prefs.edit();
    }

    public String getCurrentUserEmailID() {
        return userField("emailId");
    }

    /** The signed-in user's time zone (profile), null when the portal sends none. */
    public String getUserTimeZone() {
        return userField("timeZone");
    }

    /** Whether the help centre lets users see their accounts' tickets. */
    public boolean isAccountsTicketsEnabled() {
        return hcPreference("isAccountTicketsViewable");
    }

    /** Whether the help centre lets users see the tickets they are CC'd on. */
    public boolean isCCTicketsEnabled() {
        return hcPreference("isSecondaryContactsEnabled");
    }
}
