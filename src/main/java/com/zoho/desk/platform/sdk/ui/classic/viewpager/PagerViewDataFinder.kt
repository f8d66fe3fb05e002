/*
 * Finds view data by key in a list that may be null; a null list or no match gives null.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class PagerViewDataFinder(private val list: ArrayList<ZPlatformViewData>?) : Function1<String, ZPlatformViewData?> {
    override fun invoke(key: String): ZPlatformViewData? {
        return list?.find { it.key == key }
    }
}
