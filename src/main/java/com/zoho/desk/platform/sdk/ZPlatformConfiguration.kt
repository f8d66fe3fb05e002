package com.zoho.desk.platform.sdk

import com.zoho.desk.platform.sdk.data.AppDataStore
import com.zoho.desk.platform.sdk.ui.theme.ZPlatformThemeType
import java.util.Locale

object ZPlatformConfiguration {

    /**
     * Used to set the locale to render the contents in the provided locale.
     * @param locale
     */
    fun setLocale(locale: Locale?) {
        // A null locale is stored as is.
        AppDataStore.getInstance().locale = locale
    }
    /**
     * Used to set the theme(dark/light)
     * @param themeType One of the [ZPlatformThemeType] values depending on your requirement.
     */
    fun setThemeType(themeType: ZPlatformThemeType) {
        AppDataStore.getInstance().themeType = themeType
    }

    /*
     * Used to change the theme.
     * @param themeResource style.res.theme
     */
    fun setThemeResource(themeResource: Int?) {
        // ZPlatformMainActivity reads this value in onCreate and applies it before super.onCreate.
        // Null leaves the activity's default theme. Only activities created after the call pick up
        // a change.
        AppDataStore.getInstance().selectedVersion = themeResource
    }

    /*
     * Used to enable the logs.
     */
    fun enableLogs() {
        AppDataStore.getInstance().forceRefresh = true
    }

    /*
     * Used to disable the logs.
     */
    fun disableLogs() {
        AppDataStore.getInstance().forceRefresh = false
    }
}
