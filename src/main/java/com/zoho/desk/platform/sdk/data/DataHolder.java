/*
 * Holds three lazily created stores (a BridgeRegistry, a UiDataStore and a ThemeLoader) and hands
 * each one out under several names. Each getter creates its store on the first call and returns
 * that same instance on every later call.
 */
package com.zoho.desk.platform.sdk.data;

import androidx.annotation.NonNull;

public final class DataHolder {

    /**
     * These fields are public and stay null until the matching getter runs, so read them through
     * the getters to get a non-null store.
     */
    public BridgeRegistry profileData;
    public UiDataStore settingsData;
    public ThemeLoader stateData;

    @NonNull
    public BridgeRegistry getProfileData() {
        if (profileData == null) {
            profileData = new BridgeRegistry();
        }
        return profileData;
    }

    @NonNull
    public ThemeLoader getStateData() {
        if (stateData == null) {
            stateData = new ThemeLoader();
        }
        return stateData;
    }

    @NonNull
    public UiDataStore getSettingsData() {
        if (settingsData == null) {
            settingsData = new UiDataStore();
        }
        return settingsData;
    }

    // The names the screens read these stores under.
    public UiDataStore getZPlatformUIData() { return getSettingsData(); }
    /**
     * This name and the two below return the same UiDataStore as the one above, so a change made
     * through any of these names is seen through all of them.
     */
    public UiDataStore getViewDataProvider() { return getSettingsData(); }
    public UiDataStore getUiConfig() { return getSettingsData(); }
    public UiDataStore getUiDataStore() { return getSettingsData(); }
    public ThemeLoader getTheme() { return getStateData(); }
    public ThemeLoader getZPlatformThemeData() { return getStateData(); }
    public BridgeRegistry getBridgeRegistry() { return getProfileData(); }

}
