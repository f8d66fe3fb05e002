/*
 * Renders a list of content pattern items into a parent view, one holder container per item, and
 * adds a section header wherever an item's section differs from the previous item's. setData
 * resets the state, and then HolderBinder creates a container and a PatternHolder for each item,
 * records it in holdersById and calls bindHolder. bindHolder either rebuilds a holder through
 * bindData or, when the pattern key is unchanged, pushes new values into the existing views
 * through their live-data tags. updateItem finds holders through holdersById, so it changes views
 * only after setData has bound the list.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.view.ViewGroup
import androidx.core.view.children
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

/**
 *
 * Adapter used to render pattern data using holder architecture(content with sections).
 *
 * Each item is rendered inside its own holder where section views (if any) and
 * pattern items are bound separately. Holders are created by [HolderBinder].
 *
 */

class ContentPatternAdapter(
    val parent: ViewGroup,
    private val headerSegment: ZPlatformUIProto.ZPSegment?,
    private val itemSegmentData: ZPlatformUIProto.ZPSegment,
    private val sectionSegment: ZPlatformUIProto.ZPSegment?,
    private val adapterData: AdapterData
) {
    /**
     * Items currently shown; bindData reads the previous entry to decide whether a section header
     * is due.
     */
    var dataList = ArrayList<ZPlatformContentPatternData>()
    /**
     * Holders keyed by uniqueId and filled by HolderBinder; with duplicate ids the later holder
     * overwrites the earlier one.
     */
    var holdersById = HashMap<String, PatternHolder>()

    /**
     * Owner callbacks: the two get functions receive view data collected from a segment and return
     * the list to bind, or null for nothing; onLayoutRendered receives the rows container after
     * all items are bound.
     */
    data class AdapterData(
        val getItems: (ZPlatformContentPatternData, ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
        val getSectionItems: (ZPlatformContentPatternData, ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
        val onLayoutRendered: (ViewGroup) -> Unit,
        val componentListener: ZPlatformComponentListener
    )

    /**
     * Holder class representing one pattern item.
     * Contains section views(if available) and pattern items.
     */
    inner class PatternHolder(val parent: ViewGroup) {
        // Key of the pattern last bound here; bindHolder compares it with the incoming key to
        // choose between rebuilding and updating in place.
        var patternKey: String? = null
        fun bindData(position: Int, data: ZPlatformContentPatternData) {
            patternKey = data.patternKey

            var isSectionCreated = false
            // The holder's own container takes the items unless the item has a section, the
            // section segment defines patterns and a header is due.
            val newContent: ViewGroup = if (!data.section.isNullOrEmpty() && !sectionSegment?.patternsList.isNullOrEmpty()) {
                // A header is due for the first item or when the section changes; for example,
                // sections A, A, B give headers at positions 0 and 2 only.
                val shouldSectionCreate = position == 0 || (position != 0 && data.section != dataList[(position - 1)].section)
                if (shouldSectionCreate) {
                    SegmentViews.bindSection(parent, sectionSegment, {
                        sectionSegment?.let {
                            val collectedItems = ItemViewBuilder.collectSegmentViewData(
                                it,
                                adapterData.componentListener.zPlatformUIData
                            )
                            adapterData.getSectionItems.invoke(data, collectedItems)
                        }
                    },adapterData.componentListener)
                }
                // bindSection has cleared parent and put the header at index 0, so items go into a
                // new container after it; bindHolder relies on this header-first, content-last
                // order.
                isSectionCreated = shouldSectionCreate
                if (isSectionCreated) {
                    val sectionContainer = SegmentViews.createContainer(parent.context)
                    parent.addView(sectionContainer)
                    sectionContainer
                } else {
                    parent
                }
            } else {
                parent
            }
            newContent.layoutParams = ClassicViewUtils.buildLayoutParams(
                newContent, itemSegmentData.segmentSizeAttribute
            )
            // The lambda receives the pattern key, so only that pattern's view data is collected
            // before getItems fills it.
            SegmentViews.bindStaticItems(newContent, itemSegmentData, data, {
                val collectedItems = ItemViewBuilder.collectSegmentViewData(
                    itemSegmentData,
                    adapterData.componentListener.zPlatformUIData,
                    it
                )
                adapterData.getItems.invoke(data, collectedItems)
            }, adapterData.componentListener)
        }
    }

    /**
     * Updates a single item at the given [position].
     *
     * The item is replaced in the underlying [dataList] and rebinding is performed
     * using [holdersById]
     */
    /** Shows the given items: the rows are rebuilt from the list, stacked in one column of the parent, then the layout is reported rendered. */
    fun setData(list: ArrayList<ZPlatformContentPatternData>) {
        dataList = list
        holdersById.clear()
        parent.removeAllViews()
        val rows = SegmentViews.createContainer(parent.context)
        parent.addView(rows)
        // Every item is bound before onLayoutRendered, which receives the rows container, not
        // parent.
        HolderBinder(this).invoke(rows)
        adapterData.onLayoutRendered(rows)
    }

    fun updateItem(data: ZPlatformContentPatternData, position: Int) {
        // position must be a valid index or the list throws; if no holder has this uniqueId, only
        // the list changes.
        dataList[position] = data
        val item = holdersById[data.uniqueId]
        item?.let {
            bindHolder(it, position, data)
        }
    }

    /**
     * Clears the holder when the pattern key changed, then binds from scratch if it is empty;
     * otherwise it keeps the views and updates them in place.
     */
    fun bindHolder(
        holder: PatternHolder,
        position: Int,
        data: ZPlatformContentPatternData
    ) {
        // Clear container if different pattern
        if (holder.patternKey != data.patternKey) {
            if (holder.parent.childCount > 0) {
                holder.parent.removeAllViews()
            }
        }

        // Reuse existing views if same pattern
        if (holder.patternKey == data.patternKey && holder.parent.childCount > 0) {
            if (holder.parent.childCount < 1) {
                holder.bindData(position, data)
            } else {
                // Update section if applicable

                if (data.section != null) {
                    // The header is refreshed only when the item has a non-empty section and the
                    // section segment has patterns; the previous item's section is not compared
                    // here.
                    if (!data.section.isNullOrEmpty() && !sectionSegment?.patternsList.isNullOrEmpty()) {
                        val local_itemSectionList = sectionSegment?.let {
                            val collectedItems = ItemViewBuilder.collectSegmentViewData(
                                it,
                                adapterData.componentListener.zPlatformUIData
                            )
                            adapterData.getSectionItems.invoke(data, collectedItems)
                        }
                        // More than one child means a header sits at index 0, so its views are
                        // looked up by key and updated without being rebuilt.
                        if (holder.parent.childCount > 1) {
                            local_itemSectionList?.forEach { viewData ->
                                val view = holder.parent.children.firstOrNull()
                                val childView = view?.let {
                                    ItemViewBuilder.findViewByTag(
                                        it, viewData.key
                                    )
                                }
                                val tag = childView?.tag
                                // Only views tagged with ZPlatformUILiveData take new data: the
                                // tag's postValue is cast to a view-data callback and called, and
                                // other views stay as they are.
                                if (tag is ZPlatformUILiveData) {
                                    (tag.postValue as ((ZPlatformViewData) -> Unit)?)?.invoke(
                                        viewData
                                    )
                                }
                            }
                        } else {
                            // No header yet: bindSection clears the holder's parent and inserts
                            // only the header at index 0, so the item view is added back after it.
                            val itemView = holder.parent.getChildAt(0)
                            SegmentViews.bindSection(
                                holder.parent,
                                sectionSegment,
                                {
                                    local_itemSectionList
                                },adapterData.componentListener
                            )
                            holder.parent.addView(itemView)
                        }
                    }
                } else {
                    if (holder.parent.childCount > 1) {
                        // An item without a section drops the header at index 0 if one is present.
                        holder.parent.removeViewAt(0)
                    }
                }

                // Update pattern items
                val local_itemContentList = ItemViewBuilder.collectSegmentViewData(
                    itemSegmentData,
                    adapterData.componentListener.zPlatformUIData,
                    data.patternKey)
                // A null result skips the update; otherwise each entry of the collected list is
                // pushed into the last child, which is the content container when a header exists.
                adapterData.getItems.invoke(data, local_itemContentList)?.let {
                    local_itemContentList.forEach { viewData ->
                        val view = holder.parent.children.lastOrNull()
                        val childView = view?.let {
                            ItemViewBuilder.findViewByTag(
                                it, viewData.key
                            )
                        }
                        val tag = childView?.tag
                        if (tag is ZPlatformUILiveData) {
                            (tag.postValue as ((ZPlatformViewData) -> Unit)?)?.invoke(
                                viewData
                            )
                        }
                    }
                }
            }
        } else {
            holder.bindData(position, data)
        }
    }

}
