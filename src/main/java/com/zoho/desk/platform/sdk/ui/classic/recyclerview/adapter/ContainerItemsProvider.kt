/*
 * Builds the item list for a container: it collects the child view data declared by the adapter's
 * section segment, then lets the adapter data fill them for the bound pattern data.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder

internal class ContainerItemsProvider(
    private val owner: PatternListAdapter,
    private val data: ZPlatformContentPatternData
) : () -> ArrayList<ZPlatformViewData>? {
    override fun invoke(): ArrayList<ZPlatformViewData>? {
        // With no section segment there is nothing to collect, so the result is null rather than
        // an empty list.
        val containerSegment = owner.sectionSegment ?: return null
        val uiData = owner.adapterData.componentListener.zPlatformUIData
        val containerChildren = ItemViewBuilder.collectSegmentViewData(containerSegment, uiData)
        return owner.adapterData.getSectionItems(data, containerChildren)
    }
}
