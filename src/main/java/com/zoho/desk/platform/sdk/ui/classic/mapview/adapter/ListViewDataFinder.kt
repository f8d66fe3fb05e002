/*
 * Resolves a key to the first view data entry carrying it, or null when the list is null or lacks
 * the key.
 */
package com.zoho.desk.platform.sdk.ui.classic.mapview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class ListViewDataFinder(private val viewDataList: ArrayList<ZPlatformViewData>?) : (String) -> ZPlatformViewData? {
    override fun invoke(key: String): ZPlatformViewData? {
        return viewDataList?.find { it.key == key }
    }
}
