/*
 * Contract for a list screen's UI, through which callers insert, remove, update and clear pattern
 * data, scroll, refresh, toggle load-more, expand and search. Insert and update come in forms with
 * and without an explicit position, and update can target the whole item or only some of its
 * views.
 */
package com.zoho.desk.platform.binder.core.handlers

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

interface ZPlatformOnListUIHandler : ZPlatformOnUIHandler {

    fun insertData(data: ZPlatformContentPatternData, position: Int)
    fun insertData(data: ZPlatformContentPatternData)
    fun insertData(data: ArrayList<ZPlatformContentPatternData>, position: Int)
    fun insertData(data: ArrayList<ZPlatformContentPatternData>)

    fun removeData(data: ZPlatformContentPatternData)
    fun removeData(data: List<ZPlatformContentPatternData>)

    fun updateData(data: ZPlatformContentPatternData, position: Int)
    fun updateData(data: ZPlatformContentPatternData)
    fun updateData(data: ZPlatformContentPatternData, viewData: ZPlatformViewData)
    fun updateData(data: ZPlatformContentPatternData, viewDataList: List<ZPlatformViewData>)

    fun clearData()

    fun scrollToPosition(position: Int, isSmoothScroll: Boolean)

    fun refresh()

    fun enableLoadMore(enableLoadMore: Boolean)

    /**
     * No-op unless overridden, so a list screen may ignore expand requests.
     */
    fun setExpanded(expand: Boolean, animate: Boolean = false) {

    }

    fun search(searchQuery: String)
}
