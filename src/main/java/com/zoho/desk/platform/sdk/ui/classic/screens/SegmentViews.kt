/*
 * Builds and binds the views of one pattern item or section header inside vertical LinearLayout
 * containers. bindStaticItems finds the segment item that matches the data's pattern key, sizes
 * the group and adds that item's views filled from getItems, then styles the group and binds its
 * data and actions. bindSection replaces a group's contents with a padded header container at
 * index 0, and createContainer supplies the full-width containers used for rows, items and
 * headers.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.bindActions
import com.zoho.desk.platform.sdk.ui.classic.bindViewData
import com.zoho.desk.platform.sdk.ui.classic.customviews.MinHeightLinearLayout

/**
 *
 * Utility class responsible for creating and binding segment-related views
 * such as item and section containers.
 *
 */
object SegmentViews {

    /**
     * Binds static views for a given segment.
     * Static views remain constant and are not dynamically updated like lists or recyclers.
     * Initializes the container, assigns segment data, and ensures all static items are rendered properly.
     */
    fun bindStaticItems(
        group: ViewGroup,segmentData: ZPlatformUIProto.ZPSegment,data: ZPlatformPatternData,
        getItems: (String?) -> ArrayList<ZPlatformViewData>?,componentListener: ZPlatformComponentListener
    ) {
        // getItems runs once; each added view then finds its value by key in this list and gets
        // null when the list is null or has no match.
        val itemViewData = getItems(data.patternKey)
        // Wraps the listener so that a plain click reports the whole pattern data instead of the
        // clicked view's data, while nested recycler item clicks go to onClick with their own
        // data.
        var component = componentListener.copy(onClick = { tag, clickedData ->
            componentListener.onClick?.invoke(tag, data)
        }, onNestedRecyclerViewItemClick = { tag, clickedData ->
            componentListener.onClick?.invoke(tag, clickedData)
        })
        // If no item matches the pattern key, no child views are added, but style, view data and
        // actions are still applied to the group.
        val patternData = ItemViewBuilder.findSegmentItem(segmentData,componentListener.zPlatformUIData,data.patternKey)
        patternData?.let {
            group.layoutParams = ClassicViewUtils.applyHeight(
                group, patternData.itemSizeAttribute
            )
            ClassicViewUtils.applyMinHeight(
                group, patternData.itemSizeAttribute
            )
            ItemViewBuilder.addItemView(patternData, group, data.uniqueId, viewData = { key ->
                itemViewData?.firstOrNull { item -> item.key == key }
            },component)
        }
        ViewStyles.applyViewStyle(group, componentListener, segmentData.style, valueColor = null)
        group.bindViewData(data.patternKey+ "ZPlatformStaticItemHolder", component, data.uniqueId)
        bindActions(group, segmentData.actionsList)
    }

    /**
     * Binds a section view.
     * Clears existing content, validates segment data, and dynamically populates the section.
     */
    fun bindSection(
        group: ViewGroup, segment: ZPlatformUIProto.ZPSegment?,
        getItems: () -> ArrayList<ZPlatformViewData>?,componentListener: ZPlatformComponentListener
    ) {
        // A null segment leaves the group untouched, without clearing it.
        segment?.let { sectionSegmentData ->
            group.removeAllViews()
            val context = group.context
            val filteredLayoutView = createContainer(context)
            ClassicViewUtils.applyItemPadding(
                filteredLayoutView, sectionSegmentData.segmentSizeAttribute
            )
            val itemViewData = getItems.invoke()
            // Section headers are looked up with no pattern key.
            val item = ItemViewBuilder.findSegmentItem(sectionSegmentData,componentListener.zPlatformUIData, null)
            item?.let { viewData ->
                ItemViewBuilder.addItem(viewData, filteredLayoutView,viewDataFinder = { findItem ->
                    itemViewData?.firstOrNull { it.key == findItem }
                },componentListener)
            }
            // Index 0 keeps the header first; ContentPatternAdapter treats the first child as the
            // header and the last child as the items.
            group.addView(filteredLayoutView, 0)
        }
    }

    /**
     * Used to create new containers to easily bind each pattern.
     */
    fun createContainer(context: Context): MinHeightLinearLayout {
        return MinHeightLinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Full width with wrap-content height, so stacked containers grow with their contents.
            val paramsFilteredLayout =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            paramsFilteredLayout.gravity = Gravity.NO_GRAVITY
            layoutParams = paramsFilteredLayout
        }
    }
}
