/*
 * Finds view data by key: the first item with a matching key, or null when none matches or there
 * is no list.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class ItemByKeyFinder(
    private val items: ArrayList<ZPlatformViewData>?
) : (String) -> ZPlatformViewData? {
    override fun invoke(key: String): ZPlatformViewData? {
        return items?.firstOrNull { it.key == key }
    }
}
