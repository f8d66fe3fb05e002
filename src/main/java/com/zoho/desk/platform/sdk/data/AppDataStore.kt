/*
 * Keeps one lazily created, process-wide store of per-app data holders plus shared display
 * settings such as locale, theme type, refresh and version flags. getInstance returns that store,
 * and removeInstance resets everything at once.
 */
package com.zoho.desk.platform.sdk.data

import com.zoho.desk.platform.sdk.ui.theme.ZPlatformThemeType
import java.util.Locale

internal class AppDataStore {

    val appDataMap = hashMapOf<String, DataHolder>()
    var forceRefresh: Boolean = false
    var locale: Locale? = null
    var overrideEnabled: Boolean = false
    var selectedVersion: Int? = null
    var themeType: ZPlatformThemeType = ZPlatformThemeType.SYSTEM

    companion object {
        private var instance: AppDataStore? = null
        fun getInstance(): AppDataStore {
            return instance ?: AppDataStore().also { instance = it }
        }

        /** Drops the instance, so the next getInstance starts with default settings and no app data. */
        fun removeInstance() {
            instance = null
        }
    }

    fun getAppData(appId: String): DataHolder {
        // An unknown appId gets a new empty holder that is stored, so later calls for the same id
        // return that same object.
        return appDataMap[appId] ?: DataHolder().also {
            appDataMap[appId] = it
        }
    }
}
