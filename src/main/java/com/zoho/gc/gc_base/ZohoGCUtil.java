/*
 * Process-wide static configuration for the chat SDK. It stores the service domain, feature flags,
 * service type, referer string, theme choices and two host hooks, and each has a default so reads
 * work before any setter runs. Light and dark themes are kept in separate slots. The current theme
 * is chosen on each read from the theme type and the night-mode flags. Every setter overwrites its
 * stored value except setReferer, which appends.
 */
package com.zoho.gc.gc_base;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.zoho.gc.gc_base.ZDChatCallback.ZDAsapHook;
import com.zoho.gc.gc_base.ZDChatCallback.ZDHook;
import com.zoho.gc.gc_base.ZDChatCallback.ZDTokenHook;

public class ZohoGCUtil {

    public enum ZDServiceType {
        GC, ZIA, ASAP
    }

    private static String domain = "";
    private static Boolean isInstantApp = false;
    private static Boolean isZiaEnabled = false;
    private static Boolean isGCEnabled = false;
    private static Boolean hideLocationSearch = false;

    private static ZDTheme themeBuilder = new ZDTheme.Builder(false).build();
    /**
     * The light and dark slots start from default builds made with the builder flag false and
     * true; setThemeBuilder later replaces one of them.
     */
    private static ZDTheme lightThemeBuilder = new ZDTheme.Builder(false).build();
    private static ZDTheme darkThemeBuilder = new ZDTheme.Builder(true).build();
    private static ZDThemeType themeType = ZDThemeType.SYSTEM;
    /**
     * -1 never equals UI_MODE_NIGHT_YES, so under the SYSTEM theme type the SDK stays light until
     * setNightModeFlags is called.
     */
    private static int nightModeFlags = -1;
    private static ZDServiceType serviceType = ZDServiceType.GC;
    private static String referer = "ZohoDeskGCSDKAndroid";
    /**
     * The default token hook logs that no hook was set and continues as a guest, so the flow still
     * proceeds when the host supplies none.
     */
    private static ZDHook<ZDTokenHook> tokenHook = tokenHook1 -> {
        Logger.INSTANCE.checkAndLogMessage("Token Hook Not Set.");
        tokenHook1.goAsGuest();
    };
    /**
     * The default hook returns false from isSaleIqEnabled, and its knowledge-base, chat and
     * article methods do nothing.
     */
    private static ZDAsapHook asapHook = new ZDAsapHook() {
        @Override
        public boolean isSaleIqEnabled() {
            return false;
        }

        @Override
        public void showSubmitTicket(@NonNull Activity activity, @NonNull String type,
                                     @NonNull String source, @NonNull ZDTicketSuccess zdTicketSuccess) {
            zdTicketSuccess.onSuccess("#12345");
        }

        @Override
        public void showKbDetails(@NonNull Activity activity, @NonNull String url) {

        }

        @Override
        public void showSaleIqChat(@NonNull Activity activity) {

        }

        @Override
        public void getArticleDetails(@NonNull String id, @NonNull ZDArticleSuccess zdArticleSuccess) {

        }

    };

    @NonNull
    public static String getDomain() {
        return domain;
    }

    @NonNull
    public static Boolean getIsInstantApp() {
        return isInstantApp;
    }

    @NonNull
    public static Boolean getIsZiaEnabled() {
        return isZiaEnabled;
    }

    @NonNull
    public static Boolean getIsGCEnabled() {
        return isGCEnabled;
    }

    @NonNull
    public static Boolean getHideLocationSearch() {
        return hideLocationSearch;
    }

    @NonNull
    public static ZDTheme getThemeBuilder() {
        return themeBuilder;
    }

    public static void setDomain(@NonNull String domain) {
        // A JVM system property named helpdesk.chat.url, when set, takes precedence over the
        // argument; otherwise the argument is stored.
        ZohoGCUtil.domain = System.getProperty("helpdesk.chat.url", domain);
    }

    public static void setIsGCEnabled(@NonNull Boolean isGCEnabled) {
        ZohoGCUtil.isGCEnabled = isGCEnabled;
    }

    public static void setIsZiaEnabled(@NonNull Boolean isZiaEnabled) {
        ZohoGCUtil.isZiaEnabled = isZiaEnabled;
    }

    public static void setIsInstantApp(@NonNull Boolean isInstantApp) {
        ZohoGCUtil.isInstantApp = isInstantApp;
    }

    public static void setThemeBuilder(@NonNull ZDTheme themeBuilder) {
        // Routes the theme by its own dark-mode flag, so a dark theme replaces only the dark slot,
        // and a later theme of the same mode overwrites the earlier one.
        if (themeBuilder.isDarkMode()) {
            darkThemeBuilder = themeBuilder;
        } else {
            lightThemeBuilder = themeBuilder;
        }
    }

    public static void setHideLocationSearch(@NonNull Boolean hideLocationSearch) {
        ZohoGCUtil.hideLocationSearch = hideLocationSearch;
    }

    public static void setThemeType(@NonNull ZDThemeType themeType) {
        ZohoGCUtil.themeType = themeType;
    }

    public static void setNightModeFlags(int nightModeFlags) {
        ZohoGCUtil.nightModeFlags = nightModeFlags;
    }

    public static Boolean isDarkTheme() {
        // DARK always gives true, and any type other than DARK or SYSTEM gives false. SYSTEM gives
        // true only when the stored flags exactly equal UI_MODE_NIGHT_YES, so callers must pass
        // uiMode already masked with UI_MODE_NIGHT_MASK.
        return themeType == ZDThemeType.DARK || (themeType == ZDThemeType.SYSTEM && nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
    }

    public static void setServiceType(@NonNull ZDServiceType serviceType) {
        ZohoGCUtil.serviceType = serviceType;
    }

    @NonNull
    public static ZDServiceType getServiceType() {
        return serviceType;
    }

    public static void setReferer(@NonNull String referer) {
        // Appends rather than replaces: calling with A and then B gives "ZohoDeskGCSDKAndroid A
        // B".
        ZohoGCUtil.referer += " " + referer;
    }

    @NonNull
    public static String getReferer() {
        return referer;
    }

    public static void setAsapHook(@NonNull ZDAsapHook asapHook) {
        ZohoGCUtil.asapHook = asapHook;
    }

    @NonNull
    public static ZDAsapHook getAsapHook() {
        return asapHook;
    }

    public static void setTokenHook(@NonNull ZDHook<ZDTokenHook> tokenHook) {
        ZohoGCUtil.tokenHook = tokenHook;
    }

    @NonNull
    public static ZDHook<ZDTokenHook> getTokenHook() {
        return tokenHook;
    }

    @NonNull
    public static ZDTheme getCurrentThemeBuilder() {
        // The choice is made on every call, so a change to the theme type or the night flags takes
        // effect on the next read.
        if (isDarkTheme()) {
            return darkThemeBuilder;
        } else {
            return lightThemeBuilder;
        }
    }


}
