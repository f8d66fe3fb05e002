/*
 * Builds a detail screen's content inside a container and restores a saved scroll offset.
 * renderSegment gets or creates a vertical wrapper, finds the segment's item, has getDetailItems
 * fill that item's view data, adds the item view with lookups by key, then calls onLayoutRendered.
 * restoreScrollPosition reads the saved offset and leaves applying it to ScrollRestoreListener
 * after layout.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.customviews.PersistentScrollView
import com.zoho.desk.platform.sdk.ui.util.validOrNull
import com.zoho.desk.platform.sdk.view.R

internal fun ViewGroup.renderSegment(
    containerSegment: ZPlatformUIProto.ZPSegment,
    headerData: ZPlatformContentPatternData,
    detailAdapterData: DetailAdapterData,
    reUse: Boolean
) {
    // With reUse the wrapper is looked up by id instead of the container being rebuilt.
    val contentWrapper: ViewGroup = if (reUse) {
        findViewById(R.id.z_platform_content_wrapper)
    } else {
        val contentWrapper = LinearLayout(context)
        contentWrapper.orientation = LinearLayout.VERTICAL
        contentWrapper.layoutParams = ClassicViewUtils.buildLayoutParams(
            contentWrapper,
            containerSegment.segmentSizeAttribute
        )
        // Clearing first leaves the new wrapper as the container's only child.
        removeAllViews()
        addView(contentWrapper)
        contentWrapper
    }

    containerSegment ?: return

    // If the segment has no item, rendering stops here: the wrapper stays empty and
    // onLayoutRendered is not called.
    val containerItem = ItemViewBuilder.findSegmentItem(
        containerSegment,
        detailAdapterData.componentListener?.zPlatformUIData
    ) ?: return

    val containerData = detailAdapterData.getDetailItems(
        headerData,
        ItemViewBuilder.collectViewData(
            containerItem,
            detailAdapterData.componentListener?.zPlatformUIData
        )
    )

    // Child views get their data by key from containerData through ItemByKeyFinder.
    ItemViewBuilder.addItemView(
        containerItem,
        contentWrapper,
        headerData.uniqueId,
        viewData = ItemByKeyFinder(containerData),
        componentListener = detailAdapterData.componentListener
    )
    detailAdapterData.onLayoutRendered(contentWrapper)
}

internal fun PersistentScrollView.restoreScrollPosition() {
    // Returns without touching visibility when there is no saved bundle or validOrNull rejects the
    // stored value.
    val savedScrollY = savedInstanceBundle?.getInt(key, 0)?.validOrNull()?.toInt() ?: return
    // Keep the view hidden until the saved offset has been applied
    if (visibility == View.VISIBLE && savedScrollY != 0) {
        visibility = View.INVISIBLE
    }
    val treeObserver = viewTreeObserver
    // The offset is applied from a layout listener because the content has no height to scroll
    // through before layout.
    treeObserver.addOnGlobalLayoutListener(
        ScrollRestoreListener(this, savedScrollY, treeObserver)
    )
}

// The detail screens render their container through this object.
internal object ScreenLayoutUtils {
    fun renderSegment(container: ViewGroup, segmentData: ZPlatformUIProto.ZPSegment, dataObject: ZPlatformContentPatternData,
        detailAdapter: DetailAdapterData, reUse: Boolean) = container.renderSegment(segmentData, dataObject, detailAdapter, reUse)
    fun restoreScrollPosition(scrollView: PersistentScrollView) = scrollView.restoreScrollPosition()
}
