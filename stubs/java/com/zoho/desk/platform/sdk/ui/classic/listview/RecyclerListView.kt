// Stands in for the UI platform's missing list-view item: a list row that shows the patterns of a list item in a RecyclerView, fed by the item's list data bridge (as ChipListView does for chips); written from its callers.
package com.zoho.desk.platform.sdk.ui.classic.listview

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.PatternListAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class RecyclerListView(
    context: Context,
    item: ZPItem,
    private val navigationHandler: ZPlatformOnNavigationHandler,
    componentListener: ZPlatformComponentListener
) : BaseListItemView(context, item, componentListener) {

    var adapter: PatternListAdapter? = null
    private var recyclerView: RecyclerView? = null

    override fun bindData(viewData: ZPlatformViewData?, recordId: String) {
        super.bindData(viewData, recordId)
        if (viewData == null) return
        listDataBridge?.initialize(null, { buildList(viewData.listDataValue?.data) }, { renderUiState(it) }, uiHandler, navigationHandler)
    }

    /** The item's child patterns are the list's item patterns. */
    private fun buildList(list: ArrayList<ZPlatformContentPatternData>?) {
        removeAllViews()
        val bridge = listDataBridge
        val hasLoadMore = bridge?.getLoadMoreOffset()?.let { it > 0 } == true
        val segment = ZPSegment.newBuilder().setSegmentType(ZPSegmentType.listItem).addAllPatterns(item.itemsList).build()
        val listAdapter = PatternListAdapter(
            null, segment, null,
            PatternListAdapter.AdapterData(
                getItems = { data, items -> bridge?.bindListItem(data, items) },
                getSectionItems = { data, items -> bridge?.bindSectionItem(data, items) },
                getHeaderItems = null,
                componentListener = buildComponentListener(),
                loadMoreListener = if (hasLoadMore) LoadMoreListener(this) else null,
                loadMoreOffSet = bridge?.getLoadMoreOffset() ?: 0,
                listStyle = item.style.listStyle
            )
        )
        listAdapter.diffUtil = bridge?.getDiffUtil()
        adapter = listAdapter
        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
            isNestedScrollingEnabled = item.style.scrollStyle.isScrollEnabled
        }
        addView(recyclerView)
        if (list != null) listAdapter.replaceItems(list) else loadData(null, false)
    }

    /** Asks the bridge for the list (or its next page); the callbacks fill the adapter or show the UI state. */
    fun loadData(search: String?, isLoadMore: Boolean) {
        listDataBridge?.getZPlatformListData(ListDataCallback(isLoadMore, this), UiStateCallback(isLoadMore, this), search, isLoadMore)
    }

    private val uiHandler = object : ZPlatformOnListUIHandler {
        override fun insertData(data: ZPlatformContentPatternData, position: Int) { adapter?.addItem(data, position) }
        override fun insertData(data: ZPlatformContentPatternData) { adapter?.run { addItem(data, items.size) } }
        override fun insertData(data: ArrayList<ZPlatformContentPatternData>, position: Int) { adapter?.addItems(data, position) }
        override fun insertData(data: ArrayList<ZPlatformContentPatternData>) { adapter?.addItems(data) }
        override fun removeData(data: ZPlatformContentPatternData) = removeData(listOf(data))
        override fun removeData(data: List<ZPlatformContentPatternData>) {
            adapter?.run { data.forEach { removed -> items.indexOfFirst { it.uniqueId == removed.uniqueId }.takeIf { it != -1 }?.let { removeItem(it) } } }
        }
        override fun updateData(data: ZPlatformContentPatternData, position: Int) { adapter?.changeItem(data, position) }
        override fun updateData(data: ZPlatformContentPatternData) {
            adapter?.run { items.indexOfFirst { it.uniqueId == data.uniqueId }.takeIf { it != -1 }?.let { changeItem(data, it) } }
        }
        override fun updateData(data: ZPlatformContentPatternData, viewData: ZPlatformViewData) = updateData(data)
        override fun updateData(data: ZPlatformContentPatternData, viewDataList: List<ZPlatformViewData>) = updateData(data)
        override fun clearData() { adapter?.clearItems() }
        override fun scrollToPosition(position: Int, isSmoothScroll: Boolean) {
            if (isSmoothScroll) recyclerView?.smoothScrollToPosition(position) else recyclerView?.scrollToPosition(position)
        }
        override fun refresh() {
            clearData()
            loadData(null, false)
        }
        override fun enableLoadMore(enableLoadMore: Boolean) { adapter?.hasMore = enableLoadMore }
        override fun search(searchQuery: String) {
            clearData()
            loadData(searchQuery, false)
        }
        override fun renderSegmentUI(segmentType: ZPSegmentType) {}
        override fun updateSegmentItemUI(segmentType: ZPSegmentType, viewDataList: List<ZPlatformViewData>) {}
        override fun updateSegmentItemUI(segmentType: ZPSegmentType, viewData: ZPlatformViewData) {}
        override fun renderUIState(uiStateType: ZPUIStateType, isShow: Boolean, patternKey: String?) {
            if (isShow) renderUiState(uiStateType)
        }
        override fun requestFocusItemUI(key: String) {}
        override fun checkPermissions(permissions: Array<String>) {}
        override fun requestPermissions(permissions: Array<String>) {}
        override fun showToast(message: String?) {}
        override fun getSavedInstanceState(): Bundle? = componentListener.getSavedInstanceState?.invoke()
        override fun <T> observeLiveData(data: LiveData<T>, callback: (data: T) -> Unit) {}
        override fun getViewModelScope(): CoroutineScope = CoroutineScope(Dispatchers.Main)
    }
}
