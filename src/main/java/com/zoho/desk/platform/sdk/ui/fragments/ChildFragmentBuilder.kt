package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import com.zoho.desk.platform.sdk.navigation.ZPlatformNavigator

/**
 * Function reference to the navigator's buildChildZPlatformFragment: builds the
 * fragment of a screen known to the UI data store, or returns null.
 */
class ChildFragmentBuilder(private val navigator: ZPlatformNavigator) :
    Function2<String, Bundle?, ZPlatformScreenFragment?> {
    /**
     * Null when there is no UI data store or the id names no screen in it.
     */
    override fun invoke(screenId: String, data: Bundle?): ZPlatformScreenFragment? {
        val dataStore = navigator.zPlatformAppData.settingsData ?: return null
        // Checked before building so an unknown id yields null instead of an error.
        if (dataStore.screens[screenId] == null) return null
        val screen =
            navigator.zPlatformAppData.settingsData
                ?.screens
                ?.get(screenId)
        // The flags are passed positionally; their order must match buildFragment's parameters.
        return screen?.let { navigator.createScreenFragment(it, data, true, false, false) }
    }
}
