/*
 * Finds the first view data entry whose key matches; yields null when the list is null or nothing
 * matches.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

class ViewDataKeyFinder(
    private val viewDataList: ArrayList<ZPlatformViewData>?
) : (String) -> ZPlatformViewData? {
    override fun invoke(key: String): ZPlatformViewData? {
        return viewDataList?.find { it.key == key }
    }
}
