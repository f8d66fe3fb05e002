/*
 * Passes the help-center preferences answer to KBConfigManager.storePreferences; a failure stores
 * null, which resets the article time and author flags to visible.
 */
package com.zoho.desk.asap.kb.utils

import android.content.Context
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.HCPreferences

internal class PreferencesCallback(
    val manager: KBConfigManager,
    val context: Context
) : ZDPortalCallback.HCPrefCallback {
    override fun onHCPrefDownloaded(preferences: HCPreferences) {
        manager.storePreferences(context, preferences.getPreferences())
    }

    override fun onException(exception: ZDPortalException) {
        manager.storePreferences(context, null)
    }

}
