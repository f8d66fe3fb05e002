/*
 * Shows a list item as a row of chips inside a ChipGroup, with a ChipListAdapter building one chip
 * view per content pattern item. bindData starts the inherited list data bridge, and the bridge's
 * ready callback builds the group. buildChips recreates the group and adapter, then loads items
 * either from the given list or by fetching them through the bridge. The uiHandler lets the bridge
 * change the list afterwards, and most of its changes assume that adapter items and chip group
 * children share the same index order. On an editable group, a click sends the keyboard to the
 * text field inside it.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import com.google.android.material.chip.ChipGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder.findViewByTag
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.bindActions
import com.zoho.desk.platform.sdk.ui.classic.bindViewData
import com.zoho.desk.platform.sdk.ui.classic.focusAndSelectEnd
import com.zoho.desk.platform.sdk.ui.classic.listview.adapter.ChipListAdapter
import com.zoho.desk.platform.sdk.ui.classic.screens.SegmentInflater
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2
import kotlinx.coroutines.CoroutineScope

class ChipListView(
    context: Context,
    item: ZPlatformUIProto.ZPItem,
    val navigationHandler: ZPlatformOnNavigationHandler,
    componentListener: ZPlatformComponentListener
) : BaseListItemView(context, item, componentListener) {

    /**
     * Recreated on every buildChips call, and only when a list data bridge exists; while it is
     * null, loads and uiHandler changes do nothing.
     */
    private var listAdapter: ChipListAdapter? = null

    /**
     * Holds the group built by the latest buildChips call; requestFocusItemUI searches it.
     */
    private var chipGroup: ChipGroup? = null

    override fun bindData(viewData: ZPlatformViewData?, recordId: String) {
        super.bindData(viewData, recordId)
        // With no view data the bridge is not started, so no chips are built.
        if (viewData == null) return
        // The first lambda builds chips from any list already in the view data; the second passes
        // UI state changes to renderUiState.
        listDataBridge?.initialize(null, {
            buildChips(viewData.listDataValue?.data, recordId)
        }, {
            renderUiState(it)
        }, uiHandler, navigationHandler)
    }

    fun buildChips(list: ArrayList<ZPlatformContentPatternData>?, recordId: String){
        // Removes the previous group, so a second buildChips call replaces the chips instead of
        // adding another group.
        removeAllViews()
        val chipGroup = ChipGroup(context).apply {
            // The id is a hash of the item key, so rebuilding the same item gives the group the
            // same id.
            id = "${item.key}Z_PLATFORM_CHIP_GROUP".hashCode()
            setChipSpacing(0)
            if (item.style.textStyle.isEditable) {
                // Clicks on an editable chip group open the keyboard on its text field
                setOnClickListener { onChipGroupClick(this, it) }
                // For editable groups this replaces the key-only id with one that includes the
                // record id; for example, key "tags" and record "7" hash the string "tags - 7".
                id = "${item.key} - $recordId".hashCode()
            }
            layoutParams = ClassicViewUtils.buildLayoutParams(this, item.itemSizeAttribute, this)
            ViewStyles.applyGroupStyleWithDefaults(
                this,
                componentListener,
                item.style
            )
            // The adapter is created for this new group, so the old adapter and its items are
            // dropped on every rebuild.
            listDataBridge?.let {
                listAdapter = ChipListAdapter(this, item, it, buildComponentListener())
            }
        }
        chipGroup.bindActions(item.actionsList)
        chipGroup.bindViewData(item.key, buildComponentListener(), recordId)
        this.chipGroup = chipGroup
        addView(chipGroup)
        // Loading runs last, after the group is attached and the adapter exists.
        loadData(list)
    }

    fun loadData(list: ArrayList<ZPlatformContentPatternData>?){
        // A supplied list is shown at once; a null list or a missing adapter falls through to a
        // fetch through the bridge.
        if (list != null && listAdapter != null) {
            // Clearing before adding makes the adapter's items match the new list exactly before
            // item views are built from them.
            listAdapter?.items?.clear()
            listAdapter?.items?.addAll(list)
            listAdapter?.addItemViews(listAdapter?.items?: arrayListOf(), -1)
            return
        }
        // A fetched list goes through the same clear, add and build steps; the second callback
        // reports UI state.
        listDataBridge?.getZPlatformListData({
            listAdapter?.items?.clear()
            listAdapter?.items?.addAll(it)
            listAdapter?.addItemViews(listAdapter?.items?: arrayListOf(), -1)
        }, {
            renderUiState(it)
        }, null, false)
    }

    private val uiHandler = object : ZPlatformOnListUIHandler {
        override fun refresh() {
            // Clearing first and passing null forces a fresh fetch through the bridge instead of
            // reusing a list.
            clearData()
            loadData(null)
        }

        override fun showToast(message: String?) {}

        override fun setExpanded(expanded: Boolean, animation: Boolean) {
            super.setExpanded(expanded, animation)
        }

        override fun scrollToPosition(position: Int, animated: Boolean) {}

        override fun enableLoadMore(enable: Boolean) {
        }

        override fun clearData() {
            listAdapter?.apply {
                // Views and items are cleared together so that child indexes and item indexes stay
                // aligned.
                chipGroupParent.removeAllViews()
                items.clear()
            }
        }

        override fun updateSegmentItemUI(
            segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
            viewData: ZPlatformViewData
        ) {
            updateSegmentItemUI(segmentType, arrayListOf(viewData))
        }

        override fun search(query: String) {}

        override fun checkPermissions(permissions: Array<String>) {
        }

        override fun requestPermissions(permissions: Array<String>) {
        }

        override fun setDrawerLockMode(mode: Int) {
            super.setDrawerLockMode(mode)
        }

        override fun getViewModelScope(): CoroutineScope {
            // Each call creates a new scope on the main dispatcher rather than returning a shared
            // one.
            return kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main)
        }

        override fun <T> observeLiveData(liveData: LiveData<T>, observer: (value: T) -> Unit) {
        }

        override fun updateData(data: ZPlatformContentPatternData) {
            listAdapter?.run {
                // Items are matched by uniqueId; an item that is not in the list is ignored.
                items.indexOfFirst { it.uniqueId == data.uniqueId }.takeIf { it != -1 }?.let {
                    setItem(data, it)
                }
            }
        }

        override fun insertData(data: ZPlatformContentPatternData) {
            listAdapter?.run {
                // The current item count is used as the insert position, so the new item is
                // appended.
                addItems(arrayListOf(data), items.size)
            }
        }

        override fun removeData(data: ZPlatformContentPatternData) {
            removeData(arrayListOf(data))
        }

        override fun insertData(data: ArrayList<ZPlatformContentPatternData>) {
            listAdapter?.run {
                addItems(data, items.size)
            }
        }

        override fun removeData(data: List<ZPlatformContentPatternData>) {
            listAdapter?.run {
                // Each match is removed from both the items and the group at the same index; for
                // example, removing the item at index 2 also removes the third chip view.
                data.forEach { item ->
                    items.indexOfFirst { item.uniqueId == it.uniqueId }.takeIf { it != -1 }?.let {
                        items.removeAt(it)
                        chipGroupParent.removeViewAt(it)
                    }
                }
            }
        }

        override fun updateData(data: ZPlatformContentPatternData, viewData: ZPlatformViewData) {
            updateData(data, arrayListOf(viewData))
        }

        override fun updateData(
            data: ZPlatformContentPatternData,
            viewDataList: List<ZPlatformViewData>
        ) {
            listAdapter?.run {
                // The item's index selects its chip view, and each view data is then posted to the
                // child whose tag key matches and whose tag is a ZPlatformUILiveData; other
                // children are skipped.
                items.indexOfFirst { it.uniqueId == data.uniqueId }.takeIf { it != -1 }?.let {
                    viewDataList.forEach { viewData ->
                        (chipGroupParent.getChildAt(it)?.findViewByTag<View>(viewData.key)?.tag as? ZPlatformUILiveData)?.postValue?.invoke(viewData)
                    }
                }
            }
        }

        override fun insertData(data: ZPlatformContentPatternData, index: Int) {
            listAdapter?.run {
                addItems(arrayListOf(data), index)
            }
        }

        override fun insertData(data: ArrayList<ZPlatformContentPatternData>, index: Int) {
            listAdapter?.run {
                addItems(data, index)
            }
        }

        override fun updateData(data: ZPlatformContentPatternData, index: Int) {
            listAdapter?.run {
                setItem(data, index)
            }
        }

        override fun updateSegmentItemUI(
            segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
            viewDataList: List<ZPlatformViewData>
        ) {
            // Only list item segments are handled, and the search covers this whole view rather
            // than a single chip.
            if (segmentType == ZPlatformUIProtoConstants.ZPSegmentType.listItem) {
                viewDataList.forEach {
                    (findViewByTag<View?>(it.key)?.tag as? ZPlatformUILiveData)?.postValue?.invoke(it)
                }
            }
        }

        override fun renderSegmentUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType) {}
        override fun renderUIState(uiStateType: ZPlatformUIProtoConstants.ZPUIStateType, hasError: Boolean, errorMessage: String?) {}
        override fun getSavedInstanceState(): Bundle? {return null}
        override fun requestFocusItemUI(key: String) {
            // Focus only reaches views inside the latest chip group; if no child matches the key,
            // nothing is focused.
            val child = ItemViewBuilder.findViewByKey(key, chipGroup)
            child?.focusAndSelectEnd()
        }
    }

    companion object {
        /**
         * Nothing happens when the group holds no text field.
         */
        private fun onChipGroupClick(chipGroup: ChipGroup, view: View) {
            val editText = SegmentInflater.findEditText(chipGroup)
            if (editText != null) {
                ColorUtils2.showKeyboard(editText)
            }
        }
    }
}
