/*
 * Finds view data by key in the given list, giving the first match or null if absent.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class ViewDataByKeyLookup(private val list: ArrayList<ZPlatformViewData>) :
    Function1<String, ZPlatformViewData?> {

    override fun invoke(key: String): ZPlatformViewData? {
        return list.find { it.key == key }
    }
}
