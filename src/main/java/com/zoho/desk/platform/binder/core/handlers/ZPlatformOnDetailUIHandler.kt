/*
 * Contract for a detail screen's UI: updating header items, refreshing, expanding or collapsing,
 * scrolling to a view and reporting a segment's top offset through a callback.
 */
package com.zoho.desk.platform.binder.core.handlers

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType

interface ZPlatformOnDetailUIHandler : ZPlatformOnUIHandler {

    fun updateHeaderItemUI(viewData: ArrayList<ZPlatformViewData>)
    fun updateHeaderItemUI(viewData: ZPlatformViewData)

    fun refresh()

    fun setExpanded(expand: Boolean, animate: Boolean = false)

    fun scrollTo(x: Int, y: Int, isSmoothScroll: Boolean, viewKey: String)

    /**
     * The default body does nothing, so result is never called unless an implementation overrides
     * this.
     */
    fun getViewOffsetTop(
        segmentType: ZPSegmentType,
        viewData: ZPlatformViewData? = null,
        result: (Int) -> Unit
    ) {
    }
}
