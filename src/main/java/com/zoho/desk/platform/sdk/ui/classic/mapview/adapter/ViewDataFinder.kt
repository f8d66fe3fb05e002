/*
 * Resolves a key to the first view data entry whose key matches, returning null when none matches.
 */
package com.zoho.desk.platform.sdk.ui.classic.mapview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class ViewDataFinder(private val viewDataList: ArrayList<ZPlatformViewData>) : (String) -> ZPlatformViewData? {
    override fun invoke(key: String): ZPlatformViewData? {
        return viewDataList.find { it.key == key }
    }
}
