/*
 * Returns the first view data in a fixed list whose key matches, or null when none does.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class ViewDataByKeyFinder(private val list: ArrayList<ZPlatformViewData>) :
    Function1<String, ZPlatformViewData?> {
    override fun invoke(key: String): ZPlatformViewData? {
        return list.find { it.key == key }
    }
}
