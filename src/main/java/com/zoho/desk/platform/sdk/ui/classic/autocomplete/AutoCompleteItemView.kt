/*
 * Shows a text field whose dropdown suggestions are loaded through a list data bridge taken from
 * the bound view data. bindItem styles the field, fills its hint, text and length limit, wraps the
 * bridge in an AutoSuggestionAdapter and then initializes the bridge with uiHandler. The callback
 * passed to initialize, along with refresh and search, runs reloadData, which swaps the adapter's
 * rows for the bridge's list. The bridge's insert, update, remove and clear calls arrive through
 * uiHandler as edits to the adapter's dataList, followed by a notify. setTextInputAction sends
 * text, submit and focus events to the list bridge, or to the component listener's input bridge
 * when there is no list bridge.
 */
package com.zoho.desk.platform.sdk.ui.classic.autocomplete

import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.lifecycle.LiveData
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles.applyItemStyle
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles.applyTextItemStyle
import com.zoho.desk.platform.sdk.ui.classic.bindTextInput
import com.zoho.desk.platform.sdk.ui.classic.setMaxLength
import com.zoho.desk.platform.sdk.ui.classic.autocomplete.adapter.AutoSuggestionAdapter
import kotlinx.coroutines.CoroutineScope

class AutoCompleteItemView(
    context: Context,
    private val item: ZPlatformUIProto.ZPItem,
    private val navigationHandler: ZPlatformOnNavigationHandler,
    private val componentListener: ZPlatformComponentListener
) : AppCompatAutoCompleteTextView(context) {

    /**
     * Replaced on every bindItem that gets view data. While it is null, no adapter is built and
     * text events go to componentListener's input bridge instead.
     */
    var listDataBridge: ZPlatformListDataBridge? = null
    /**
     * Set only when a bridge exists; every uiHandler data method and reloadData do nothing while
     * this is null.
     */
    private var adapter: AutoSuggestionAdapter? = null

    fun bindItem(
        viewData: ZPlatformViewData?,
        recordId: String,
        item: ZPlatformUIProto.ZPItem
    ) {

        // A null viewData leaves the previous bridge, adapter and text untouched.
        viewData ?: return

        listDataBridge = viewData.listDataValue?.listDataBridge

        // Suggestions can show once a single character has been typed.
        threshold = 1

        applyItemStyle(item, componentListener, viewData, {
            applyTextItemStyle(this, item, componentListener, it, viewData)
        })

        viewData.dataValue?.placeHolderData?.let {
            hint = it
        }

        setText(viewData.dataValue?.data)
        setMaxLength(viewData.maxCharacter)


        // Clicking a row closes the dropdown first, then tells the outer listener, then runs the
        // bridge's doPerform with the action key. The adapter gets the constructor's item, while
        // styling uses the item passed to this method.
        listDataBridge?.let { bridge ->

            val newAdapter = AutoSuggestionAdapter(
                context,
                this.item,
                bridge,
                bridge.getDiffUtil(),
                ZPlatformComponentListener(onClick = { action, listData ->
                    dismissDropDown()
                    componentListener.onClick?.invoke(action, listData)
                    listDataBridge?.doPerform(action.actionKey, listData)
                },
                    zPlatformInputActionBridge = listDataBridge, zPlatformThemeData = componentListener.zPlatformThemeData)
            )

            adapter = newAdapter

            setAdapter(newAdapter)
        }

        // Runs after setAdapter so that the reload started by this callback has an adapter to
        // fill.
        listDataBridge?.initialize(
            null,
            {
                reloadData()
            },
            NoOpUiStateListener,
            uiHandler,
            navigationHandler
        )
    }

    /**
     * Only the data-edit, refresh and search methods act on the view; the others are empty, return
     * null or pass through to the interface's default.
     */
    private val uiHandler = object : ZPlatformOnListUIHandler {

        override fun updateData(item: ZPlatformContentPatternData, viewData: ZPlatformViewData)
        {

        }
        override fun updateData(item: ZPlatformContentPatternData, viewDataList: List<ZPlatformViewData>)
        {

        }

        override fun updateSegmentItemUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType, viewData: ZPlatformViewData)
        {

        }

        override fun updateSegmentItemUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType, viewDataItem: List<ZPlatformViewData>)
        {

        }

        // Each call builds a new scope on the main dispatcher.
        override fun getViewModelScope(): CoroutineScope =
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main)

        override fun <T> observeLiveData(liveData: LiveData<T>, block: (T) -> Unit) {

        }

        // Appends at the end: with 3 rows, the new rows start at index 3.
        override fun insertData(data: ArrayList<ZPlatformContentPatternData>) {
            adapter?.let {
                it.insertItems(
                    data,
                    it.dataList.size
                )
            }
        }

        override fun insertData(data: ArrayList<ZPlatformContentPatternData>, index: Int) {
            adapter?.let {
                it.insertItems(
                    data,
                    index
                )
            }
        }

        // Replaces the row at the given position in place and redraws the whole list.
        override fun updateData(data: ZPlatformContentPatternData, index: Int) {
            adapter?.let {
                it.dataList[index] = data
                it.notifyDataSetChanged()
            }
        }

        override fun insertData(data: ZPlatformContentPatternData, index: Int) {
            adapter?.let {
                it.insertItems(
                    arrayListOf(data),
                    index
                )
            }
        }

        override fun removeData(data: List<ZPlatformContentPatternData>) {
            adapter?.removeItems(data)
        }

        // Finds the first row with the same uniqueId and replaces it. When nothing matches,
        // indexOfFirst gives -1 and the update is ignored.
        override fun updateData(data: ZPlatformContentPatternData) {
            adapter?.let { adapter ->
                val index = adapter.dataList.indexOfFirst {
                    it.uniqueId == data.uniqueId
                }

                index.takeIf { it != -1 }?.let {
                    adapter.dataList[it] = data
                    adapter.notifyDataSetChanged()
                }
            }
        }

        override fun removeData(data: ZPlatformContentPatternData) {
            adapter?.let {
                it.removeItems(
                    arrayListOf(data)
                )
            }
        }

        // Same as the list form: with 3 rows, the new row goes in at index 3.
        override fun insertData(data: ZPlatformContentPatternData) {
            adapter?.let {
                it.insertItems(
                    arrayListOf(data),
                    it.dataList.size
                )
            }
        }

        override fun clearData() {
            // The list is emptied and notified, so the dropdown drops its old rows.
            adapter?.let {
                it.dataList.clear()
                it.notifyDataSetChanged()
            }
        }

        override fun getSavedInstanceState(): Bundle? {
            return null
        }

        // Passes through to the interface's default implementation, as setDrawerLockMode below
        // does.
        override fun setExpanded(expanded: Boolean, animate: Boolean) {
            super.setExpanded(expanded, animate)
        }

        override fun setDrawerLockMode(lockMode: Int) {
            super.setDrawerLockMode(lockMode)
        }

        override fun requestPermissions(permissions: Array<String>) {

        }

        override fun enableLoadMore(isEnabled: Boolean) {

        }

        override fun scrollToPosition(position: Int, animate: Boolean) {

        }

        // Reloads without a query, so the bridge returns its unfiltered list.
        override fun refresh() {
            reloadData()
        }

        // The query goes to the bridge, which returns the rows to show.
        override fun search(query: String) {
            reloadData(query)
        }

        override fun showToast(message: String?) {

        }

        override fun checkPermissions(permissions: Array<String>) {

        }

        override fun renderSegmentUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType)
        {

        }

        override fun renderUIState(
            uiStateType: ZPlatformUIProtoConstants.ZPUIStateType,
            show: Boolean,
            errorMessage: String?
        ) {

        }

        override fun requestFocusItemUI(key: String) {

        }
    }


    /**
     * The bridge is looked up when each event fires, not when this is called, so a bridge set by a
     * later bindItem still receives the events. Each callback gets recordId and item.key.
     */
    fun setTextInputAction(recordId: String) {

        bindTextInput(item.input.returnType, onTextChange = { text ->
            (listDataBridge ?: componentListener.zPlatformInputActionBridge)
                ?.onTextChange(recordId, item.key, text)
        }, onTextSubmit = { text ->
            (listDataBridge ?: componentListener.zPlatformInputActionBridge)
                ?.onTextSubmit(recordId, item.key, text)
        }, onFocusChange = { hasFocus ->
            (listDataBridge ?: componentListener.zPlatformInputActionBridge)
                ?.onFocusChange(recordId, item.key, hasFocus)
        })
    }

    /**
     * A null search asks the bridge for the unfiltered list.
     */
    private fun reloadData(search: String? = null) {
        listDataBridge?.getZPlatformListData(
            {
                adapter?.let { adapter ->

                    // Compared against the current items before they are replaced
                    val isSizeDifferent = adapter.diffUtil?.let { util ->
                        adapter.dataList.size != it.size ||
                                !adapter.dataList.indices.all { pos ->
                                    util.isItemSame(pos, pos) && util.isContentSame(pos, pos)
                                }
                    } ?: true

                    // The adapter's existing list object is refilled rather than replaced.
                    adapter.dataList.clear()
                    adapter.dataList.addAll(it)

                    // Any difference is notified, including a list that comes back empty.
                    if (isSizeDifferent) {
                        adapter.notifyDataSetChanged()
                    }
                }
            },
            NoOpStateTypeListener,
            search,
            false
        )
    }
}
