/*
 * Drives a list whose rows are built from proto segments: an optional header segment, an item
 * segment and an optional section segment, plus a loader row and a load-more listener handed to
 * the DataListAdapter base. Every holder starts as an empty container. An item row is either built
 * in full by bindItem (section header, optional swipe wrapper, static item views) or, when the
 * container's tag shows it was built for the same pattern, rebound in place by finding tagged
 * views and posting fresh data into their live data. All segment data comes through the
 * AdapterData callbacks, which fill collected view data for one record. Swipe state lives in a
 * single SelectionState per adapter, keyed by the record's uniqueId, so it outlives view
 * recycling.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.view.ViewGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.ItemSelection
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.SegmentActionsRenderer
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.SelectionState
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.SingleSelectListener
import com.zoho.desk.platform.sdk.ui.classic.screens.SegmentInflater
import com.zoho.desk.platform.sdk.ui.classic.screens.SegmentViews
import com.zoho.desk.platform.sdk.ui.util.isTrue

/**
 * Adapter for pattern-based list rendering with multi-view support.
 */
class PatternListAdapter(
    private val headerSegment: ZPlatformUIProto.ZPSegment?,
    private val itemSegment: ZPlatformUIProto.ZPSegment,
    val sectionSegment: ZPlatformUIProto.ZPSegment?,
    val adapterData: AdapterData
) : DataListAdapter<ZPlatformContentPatternData, ZPlatformContentPatternData, Unit>(adapterData.loadMoreListener, adapterData.loadMoreOffSet) {

    /**
     * Set to the header holder's container each time the header row binds; it stays null until
     * then.
     */
    var headerContainer: ViewGroup? = null

    /**
     * Each callback receives the record and the view data collected for a segment, and returns the
     * filled list or null. Returning null leaves the affected views untouched on the rebind path.
     * getHeaderItems may be absent, in which case header views get null data. loadMoreListener and
     * loadMoreOffSet are passed straight to the base adapter.
     */
    data class AdapterData(
        val getItems: (ZPlatformContentPatternData , ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
        val getSectionItems: (ZPlatformContentPatternData , ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
        val getHeaderItems: (( ZPlatformContentPatternData ,ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?)?,
        val componentListener: ZPlatformComponentListener,
        val loadMoreListener: DataListAdapter.PaginationListener<ZPlatformContentPatternData>?,
        val loadMoreOffSet: Int,
        val listStyle: ZPlatformUIProto.ZPListStyle?
    )

    /**
     * One selection state is shared by every item holder of this adapter, so open, closed and
     * locked swipe states are found by uniqueId, not by view. A recycled row therefore shows its
     * own record's state.
     */
    private val swipeManager = SelectionState().apply { enabled = true }

    /**
     * Does nothing when no header segment was given. Only the first call inserts the header at
     * position 0. Later calls replace headerData without any notify, so the new header data
     * appears only when the header row is next bound.
     */
    fun updateHeader(headerData: ZPlatformContentPatternData) {
        headerSegment?.let {
            this.headerData = headerData
            if (!hasHeader) {
                notifyItemInserted(0)
            }
            hasHeader = true
        }
    }

    /**
     * Matches by uniqueId, not by identity, and removes only the first match. When nothing
     * matches, indexOfFirst gives -1 and the call is a no-op.
     */
    fun removeItem(item: ZPlatformContentPatternData) {
        val position = items.indexOfFirst { it.uniqueId == item.uniqueId }
        if (position >= 0 && position < items.size) {
            removeItem(position)
        }
    }

    override fun getViewTypeForPosition(position: Int): Int {
        // The view type is the patternKey hash, so rows of different patterns get separate
        // recycling pools. Two keys with the same hash would share one pool, which the rebind path
        // tolerates because it compares the full tag key. Rows without a key (drawn with the first pattern) share type 0.
        return items[position].patternKey?.hashCode() ?: 0
    }

    /**
     * All three holder types start from a bare container. Their content is inflated at bind time,
     * not at creation.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup): BaseViewHolder<ZPlatformContentPatternData> {
        return HeaderViewHolder(
            SegmentViews.createContainer(
                parent.context
            )
        )
    }

    /**
     * viewType is not read here; rows of different patterns stay apart only through the view-type
     * pools, and bindData checks the container tag before reusing its views.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ZPlatformContentPatternData> {
        return ItemViewHolder(
            SegmentViews.createContainer(
                parent.context
            )
        )
    }

    override fun onCreateLoaderViewHolder(parent: ViewGroup): BaseViewHolder<Boolean> {
        return LoadingViewHolder(
            SegmentViews.createContainer(
                parent.context
            )
        )
    }

    /**
     * Renders the header segment into its container and exposes that container through
     * headerContainer.
     */
    private inner class HeaderViewHolder(
        parent: ViewGroup
    ) : BaseViewHolder<ZPlatformContentPatternData>(parent) {
        private val containerView: ViewGroup = parent

        override fun bindData(item: ZPlatformContentPatternData) {
            headerSegment?.let { segment ->
                headerContainer = containerView
                // The listener copy replaces onClick so header actions report the header record
                // instead of the clicked view's data.
                SegmentInflater.inflateHeader(
                    containerView, segment, { viewData ->
                        adapterData.getHeaderItems?.invoke(item, viewData)
                    }, adapterData.componentListener.copy(
                        onClick = { action, data -> adapterData.componentListener.onClick?.invoke(action, item) }
                    )
                )
            }
        }
    }

    /**
     * Item rows take one of two paths: a full build through bindItem, or an in-place rebind when
     * the container already holds views tagged for this item's pattern.
     */
    private inner class ItemViewHolder(
        parent: ViewGroup
    ) : BaseViewHolder<ZPlatformContentPatternData>(parent) {
        private val containerView: ViewGroup = parent

        // A section header is shown for the first item of each section
        private fun startsSection(section: String?) =
            section != null && (adapterPosition == (if (this@PatternListAdapter.hasHeader) 1 else 0) || section != getItem(adapterPosition - 1).section)

        /**
         * Builds the row from scratch in three layers: a section header when this row starts a
         * section, a swipe wrapper when the item segment has swipe actions, and finally the static
         * item views.
         */
        private fun bindItem(item: ZPlatformContentPatternData, componentListener: ZPlatformComponentListener) {
            // A section key counts only if the section segment has patterns and the key is
            // non-empty. For example, section "" or a section segment with no patterns gives null,
            // so no section header is drawn.
            val section = getItem(adapterPosition).section?.let { sectionKey ->
                if (sectionSegment?.patternsList?.isNotEmpty().isTrue() && sectionKey.isNotEmpty()) {
                    sectionKey
                } else null
            }

            val hasSectionHeader = startsSection(section)

            // When a section starts, the section views are bound into containerView, then a fresh
            // empty container is appended to hold the item. The section view therefore comes
            // before the item and is treated as the first child on rebind.
            val adaptedParentView: ViewGroup = if (hasSectionHeader) {
                SegmentViews.bindSection(
                    containerView,
                    sectionSegment,
                    {
                        adapterData.getSectionItems.invoke(
                            item,
                            ItemViewBuilder.collectSegmentViewData(
                                sectionSegment!!,
                                adapterData.componentListener.zPlatformUIData,
                                section
                            )
                        )
                    },
                    adapterData.componentListener
                )
                SegmentViews.createContainer(containerView.context).also { containerView.addView(it) }
            } else {
                 containerView
            }

            val segmentData = itemSegment
            var binderView: ViewGroup = adaptedParentView
            var boundSwipeLayout: ItemSelection? = null

            val context = binderView.context

            // Only actions of type leftSwipe or rightSwipe create the swipe wrapper. A segment
            // with other action types alone binds plainly.
            if (!segmentData.actionsList.isNullOrEmpty()) {
                val swipeActions = segmentData.actionsList?.filter {
                    it.uiActionType == ZPlatformUIProto.ZPAction.ZPActionType.leftSwipe || it.uiActionType == ZPlatformUIProto.ZPAction.ZPActionType.rightSwipe
                }
                if (!swipeActions.isNullOrEmpty()) {
                    // Clears the target so the swipe layout becomes its only child.
                    binderView.removeAllViews()

                    val swipeLayout = ItemSelection(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply { gravity = android.view.Gravity.NO_GRAVITY }
                    }

                    val secondaryViewContainer = LinearLayout(context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        gravity = android.view.Gravity.CENTER_VERTICAL
                    }

                    val mainViewContainer = LinearLayout(context).apply {
                        orientation = LinearLayout.VERTICAL
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply { gravity = android.view.Gravity.NO_GRAVITY }
                    }

                    // The secondary (actions) container is added before the main container. Both
                    // are also assigned to the layout's mSecondaryView and mMainView fields, which
                    // the later steps read back.
                    swipeLayout.addView(secondaryViewContainer)
                    swipeLayout.addView(mainViewContainer)
                    swipeLayout.apply {
                        mSecondaryView = secondaryViewContainer
                        mMainView = mainViewContainer
                    }

                    binderView.addView(swipeLayout)
                    boundSwipeLayout = swipeLayout
                }
            }

            // Runs only when a swipe wrapper was just built; otherwise binderView stays the plain
            // container.
            boundSwipeLayout?.let { swipeLayout ->
                val uniqueId = item.uniqueId
                // A relayout is requested while the layout reports fewer than two layout passes.
                if (swipeLayout.layoutPassCount < 2) {
                    swipeLayout.requestLayout()
                }
                // Drops an entry that still maps to this layout under another record's id, then
                // registers the layout under the current uniqueId. This keeps one holder from
                // being driven by two records.
                swipeManager.listeners.values.remove(swipeLayout)
                swipeManager.listeners[uniqueId] = swipeLayout
                // Any drag left over from the view's previous record is aborted before the new
                // state is applied. dragHelper must already exist, or the !! throws.
                swipeLayout.isAborted = true
                swipeLayout.dragHelper!!.abort()
                // The drag listener is rebuilt for this uniqueId so state changes are stored under
                // the current record.
                swipeLayout.dragStateChangeListener = SingleSelectListener(swipeManager, uniqueId, swipeLayout)
                // A record seen for the first time gets state 0 and is shown closed.
                if (!swipeManager.selections.containsKey(uniqueId)) {
                    swipeManager.selections[uniqueId] = 0
                    swipeLayout.close(false)
                } else {
                    val state = swipeManager.selections[uniqueId]!!
                    // States 0, 1 and 4 restore the layout closed, any other opened
                    if (state != 0 && state != 1 && state != 4) {
                        swipeLayout.open(false)
                    } else {
                        swipeLayout.close(false)
                    }
                }
                // Drag is locked for records whose uniqueId is in the manager's key set.
                swipeLayout.setLockDrag(swipeManager.keys.contains(uniqueId))

                (swipeLayout.mSecondaryView as? ViewGroup)?.let { secondaryView ->
                    SegmentActionsRenderer.renderActions(secondaryView, itemSegment) { action ->
                        adapterData.componentListener.onClick?.invoke(action, item)
                    }
                }
                (swipeLayout.mMainView as? ViewGroup)?.let { mainView ->
                    binderView = mainView
                }
            }

            // Clears whatever binderView now points to: the plain container, the new section item
            // container, or the swipe main view. Item content is then bound into an empty group.
            binderView.removeAllViews()

            // The data callback is lazy. It collects view data for the requested section key, then
            // lets getItems fill it for this record.
            SegmentViews.bindStaticItems(
                binderView,
                segmentData,
                item,
                { sectionKey ->
                    val rootViewData =
                        ItemViewBuilder.collectSegmentViewData(
                            segmentData,
                            adapterData.componentListener.zPlatformUIData,
                            sectionKey
                        )
                    adapterData.getItems.invoke(item, rootViewData)
                }, componentListener
            )
        }

        /**
         * The rebind path applies only when the container already has children and its tag key
         * equals patternKey plus "ZPlatformStaticItemHolder".
         */
        override fun bindData(item: ZPlatformContentPatternData) {
            if(containerView.childCount > 0) {
                val existingLiveData = containerView.tag as? ZPlatformUILiveData
                // Views already built for this pattern are rebound in place
                if (existingLiveData?.key == item.patternKey + "ZPlatformStaticItemHolder") {

                    // The listener copy makes onClick report this row's record instead of the view
                    // data. Nested list clicks pass through unchanged.
                    val componentListener = adapterData.componentListener.copy(
                        onClick = { action, _ ->
                            adapterData.componentListener.onClick?.invoke(
                                action,
                                item
                            )
                        },
                        onNestedRecyclerViewItemClick = { action, byData ->
                            adapterData.componentListener.onNestedRecyclerViewItemClick?.invoke(
                                action,
                                byData
                            )
                        }
                    )
                    // Records whether the existing section views were refreshed. This decides
                    // below whether a leading section view is kept.
                    var isSectionBound = false
                    if (startsSection(item.section)) {
                        // The row now starts a section but the container has at most one child, so
                        // no section view exists to reuse and the row is rebuilt in full.
                        if (containerView.childCount <= 1) {
                            bindItem(item, componentListener)
                            return
                        }
                        // Section views are found by their tag keys. Each found view's live data
                        // is re-pointed at this record and listener, and gets the matching entry
                        // from getSectionItems when it has a postValue. Views with no matching key
                        // keep their old values.
                        sectionSegment?.let { segment ->
                            val sectionSegmentViewsData =
                                ItemViewBuilder.collectSegmentViewData(
                                    segment,
                                    adapterData.componentListener.zPlatformUIData,
                                    null
                                )
                            val sectionDessResult = adapterData.getSectionItems.invoke(
                                item,
                                sectionSegmentViewsData
                            )
                            sectionDessResult?.let { dessedSectionResult ->
                                sectionSegmentViewsData.forEach { segmentViewData ->
                                    val sectionView =
                                        ItemViewBuilder.findViewByTag(
                                            containerView,
                                            segmentViewData.key
                                        )
                                    val sectionViewDataTag = sectionView?.tag
                                    val sectionViewLiveData =
                                        (sectionViewDataTag as? ZPlatformUILiveData)
                                    if (sectionViewLiveData != null) {
                                        sectionViewLiveData.recordId = item.uniqueId
                                        sectionViewLiveData.componentListener = componentListener
                                        if (sectionViewLiveData.postValue != null) {
                                            val dessedSectionViewData = dessedSectionResult.firstOrNull{it.key == segmentViewData.key }
                                            if(dessedSectionViewData != null) {
                                                sectionViewLiveData.postValue?.invoke(dessedSectionViewData)
                                            }
                                        }
                                    }
                                }
                                // Set only when getSectionItems returned a non-null list.
                                isSectionBound = true
                            }
                        }
                    }
                    // With no section view rebound, any first child beyond the item is removed.
                    // This drops a section header left over from the row's previous record.
                    if (!isSectionBound && containerView.childCount > 1) {
                        containerView.removeViewAt(0)
                    }
                    // The item container's live data is re-pointed at the current record so later
                    // events carry this uniqueId.
                    val itemView =
                        ItemViewBuilder.findViewByTag(
                            containerView,
                            item.patternKey + "ZPlatformStaticItemHolder"
                        )
                    val itemDataTag = itemView?.tag
                    val itemLiveData = (itemDataTag as? ZPlatformUILiveData)
                    if (itemLiveData != null) {
                        itemLiveData.recordId = item.uniqueId
                        itemLiveData.componentListener = componentListener
                    }
                    // Same per-view refresh as the section above: collect view data for the item
                    // segment keyed by patternKey, fill it through getItems, then post each entry
                    // to the tagged view with the same key.
                    val itemSegmentViewsData =
                        ItemViewBuilder.collectSegmentViewData(
                            itemSegment,
                            adapterData.componentListener.zPlatformUIData,
                            item.patternKey
                        )

                    val itemDessResult = adapterData.getItems.invoke(
                        item,
                        itemSegmentViewsData
                    )
                    itemDessResult?.let { dessedResult ->
                        itemSegmentViewsData.forEach { segmentViewData ->
                            val sectionView =
                                ItemViewBuilder.findViewByTag(
                                    containerView,
                                    segmentViewData.key
                                )
                            val sectionViewDataTag = sectionView?.tag
                            val sectionViewLiveData =
                                (sectionViewDataTag as? ZPlatformUILiveData)
                            if (sectionViewLiveData != null) {
                                sectionViewLiveData.recordId = item.uniqueId
                                sectionViewLiveData.componentListener = componentListener
                                if (sectionViewLiveData.postValue != null) {
                                    val dessedSectionViewData =
                                        dessedResult.firstOrNull { it.key == segmentViewData.key }
                                    if (dessedSectionViewData != null) {
                                        sectionViewLiveData.postValue?.invoke(dessedSectionViewData)
                                    }
                                }
                            }
                        }
                    }

                    // Returning here skips the full rebuild, so the existing views are reused.
                    return
                }
            }

            // An empty container, or one built for another pattern, is rebuilt from scratch.
            bindItem(item, adapterData.componentListener)
        }
    }

    /**
     * The loader row's content does not depend on the bound value.
     */
    private inner class LoadingViewHolder(
        parent: ViewGroup
    ) : BaseViewHolder<Boolean>(parent) {
        private val containerView: ViewGroup = parent
        override fun bindData(item: Boolean) {
            containerView.apply {
                // Clearing first keeps rebinding from stacking several progress bars.
                removeAllViews()
                // setPaddingRelative takes pixels, so this padding is 20 px on each side whatever
                // the screen density.
                setPaddingRelative(
                    20,
                    20,
                    20,
                    20
                )
            }

            containerView.addView(
                ProgressBar(
                    containerView.context,
                    null,
                    android.R.attr.progressBarStyleSmall
                )
            )
        }
    }
}
