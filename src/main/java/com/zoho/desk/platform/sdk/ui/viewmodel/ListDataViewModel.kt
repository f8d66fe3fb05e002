/*
 * Wraps a list data bridge that the owner assigns, and serves as both that bridge interface and a
 * view model the list screen observes. Calls in the bridge direction are delegated to
 * listDataBridge, with fallback values when it is null. UI requests coming back from the bridge
 * arrive through listUiHandler, which restoreState hands over. Each such request becomes an event
 * on an Rx subject or a posted LiveData value. Results of loadListData return through forwarder
 * objects that push onto resultSubject. listDataBridge must therefore be set before restoreState
 * or loadListData, or nothing is requested and no callback ever fires.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope

internal class ListDataViewModel : PlatformBaseViewModel(), ZPlatformListDataBridge {

    /**
     * Assigned by the owner; while it is null, every delegating method below does nothing or
     * returns its fallback (null, false or -1).
     */
    var listDataBridge: ZPlatformListDataBridge? = null
    /**
     * Holds the term from the latest getZPlatformListData call and is overwritten on every load,
     * including with null.
     */
    var searchTerm: String? = null

    /**
     * The second element is the target position, or null when the bridge gave none. Single items
     * are wrapped in a one-element list so subscribers only handle one shape.
     */
    val insertSubject =
        PublishSubject.create<Pair<ArrayList<ZPlatformContentPatternData>, Int?>>()
    /**
     * The position is null for the updateData overload that takes no position.
     */
    val updateSubject = PublishSubject.create<Pair<ZPlatformContentPatternData, Int?>>()
    /**
     * Pairs an item with the view data to rebind; a single ZPlatformViewData is wrapped in a list
     * before it is emitted.
     */
    val updateWithItemsSubject =
        PublishSubject.create<Pair<ZPlatformContentPatternData, List<ZPlatformViewData>>>()
    /**
     * Single removals are wrapped in a list, so every emission is a list.
     */
    val removeSubject = PublishSubject.create<List<ZPlatformContentPatternData>>()
    /**
     * Emits the target position together with whether the scroll should be smooth.
     */
    val scrollSubject = PublishSubject.create<Pair<Int, Boolean>>()
    /**
     * A PublishSubject reaches only subscribers attached when onNext runs. A posted LiveData value
     * is instead delivered on the main thread and is still seen by an observer that attaches
     * later, though several posts before dispatch collapse to the last one.
     */
    val clearDataLiveData = MutableLiveData<Boolean>()
    val loadMoreLiveData = MutableLiveData<Boolean>()

    /**
     * Passed to the bridge through initialize. Each callback only turns its arguments into an
     * event on a subject or LiveData owned here or by the base class, so the observing screen does
     * the actual UI work.
     */
    private val listUiHandler = object : ZPlatformOnListUIHandler {
        override fun checkPermissions(permissions: Array<String>) {
            permissionsToCheck.postValue(permissions)
        }

        override fun clearData() {
            clearDataLiveData.postValue(true)
        }

        override fun enableLoadMore(isEnable: Boolean) {
            loadMoreLiveData.postValue(isEnable)
        }

        override fun getSavedInstanceState(): Bundle? {
            // Returns the base class's arguments bundle, not a bundle saved by this handler.
            return this@ListDataViewModel.arguments
        }

        override fun insertData(data: ZPlatformContentPatternData) {
            insertSubject.onNext(Pair(arrayListOf(data), null))
        }

        override fun <T> observeLiveData(data: LiveData<T>, callback: (T) -> Unit) {
            liveDataObserverSubject.onNext(Pair(data, callback))
        }

        override fun refresh() {
            // Refresh is signalled by posting an empty string to title, the same channel that
            // search uses to carry the typed text.
            this@ListDataViewModel.title.postValue("")
        }

        override fun removeData(data: ZPlatformContentPatternData) {
            removeSubject.onNext(arrayListOf(data))
        }

        override fun renderUIState(
            uiStateType: ZPUIStateType,
            clearData: Boolean,
            message: String?
        ) {
            uiStateMessage.postValue(Triple(uiStateType, clearData, message))
        }

        override fun requestFocusItemUI(key: String) {
            textSubject.onNext(key)
        }

        override fun requestPermissions(permissions: Array<String>) {
            permissionsToRequest.postValue(permissions)
        }

        override fun scrollToPosition(position: Int, smoothScroll: Boolean) {
            scrollSubject.onNext(Pair(position, smoothScroll))
        }

        override fun search(text: String) {
            this@ListDataViewModel.title.postValue(text)
        }

        override fun setDrawerLockMode(lockMode: Int) {
            // The lock mode value travels on pageIndex.
            this@ListDataViewModel.pageIndex.postValue(lockMode)
        }

        override fun setExpanded(isExpanded: Boolean, isAnim: Boolean) {
            flagPairSubject.onNext(Pair(isExpanded, isAnim))
        }

        override fun updateData(data: ZPlatformContentPatternData) {
            updateSubject.onNext(Pair(data, null))
        }

        override fun insertData(data: ZPlatformContentPatternData, position: Int) {
            insertSubject.onNext(Pair(arrayListOf(data), position))
        }

        override fun removeData(data: List<ZPlatformContentPatternData>) {
            removeSubject.onNext(data)
        }

        override fun updateData(data: ZPlatformContentPatternData, position: Int) {
            updateSubject.onNext(Pair(data, position))
        }

        override fun insertData(data: ArrayList<ZPlatformContentPatternData>) {
            insertSubject.onNext(Pair(data, null))
        }

        override fun updateData(data: ZPlatformContentPatternData, viewData: ZPlatformViewData) {
            updateWithItemsSubject.onNext(Pair(data, arrayListOf(viewData)))
        }

        // Coroutines the bridge launches in this scope are cancelled when this view model is
        // cleared.
        override fun getViewModelScope(): CoroutineScope =
            this@ListDataViewModel.viewModelScope

        override fun renderSegmentUI(segmentType: ZPSegmentType) {
            postSegmentLoading(segmentType)
        }

        override fun showToast(message: String?) {
            postToastMessage(message)
        }

        override fun updateSegmentItemUI(
            segmentType: ZPSegmentType,
            viewData: ZPlatformViewData
        ) {
            // The single view data is wrapped in a list so that both overloads post the same
            // shape.
            postSegmentItems(segmentType, arrayListOf(viewData))
        }

        override fun updateSegmentItemUI(
            segmentType: ZPSegmentType,
            viewDataList: List<ZPlatformViewData>
        ) {
            postSegmentItems(segmentType, viewDataList)
        }

        override fun insertData(
            data: ArrayList<ZPlatformContentPatternData>,
            position: Int
        ) {
            insertSubject.onNext(Pair(data, position))
        }

        override fun updateData(
            data: ZPlatformContentPatternData,
            viewDataList: List<ZPlatformViewData>
        ) {
            updateWithItemsSubject.onNext(Pair(data, viewDataList))
        }
    }

    /**
     * Starts the bridge with listUiHandler and the inherited navigationHandler; if listDataBridge
     * is still null, neither onSuccess nor onFail is ever called.
     */
    override fun restoreState(
        savedInstanceState: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        initialize(savedInstanceState, onSuccess, onFail, listUiHandler, navigationHandler)
    }

    /**
     * Results come back on resultSubject as SuccessWithLoadMore or FailureWithLoadMore, each
     * carrying reset. Because searchTerm defaults to null, a plain call after a search clears the
     * stored term: after loadListData("abc") and then loadListData(), searchTerm is null.
     */
    fun loadListData(searchTerm: String? = null, reset: Boolean = false) {
        getZPlatformListData(
            ListSuccessForwarder(this, reset),
            StateTypeFailForwarder(this, reset), searchTerm, reset
        )
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        return listDataBridge?.bindListItem(data, items)
    }

    override fun bindSectionItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        return listDataBridge?.bindSectionItem(data, items)
    }

    override fun getDiffUtil(): ZPlatformDiffUtil? {
        return listDataBridge?.getDiffUtil()
    }

    override fun getLoadMoreOffset(): Int {
        // Falls back to -1 when no bridge is set.
        return listDataBridge?.getLoadMoreOffset() ?: -1
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        searchTerm: String?,
        reset: Boolean
    ) {
        // Recorded before delegating, so the term is stored even when listDataBridge is null.
        this.searchTerm = searchTerm
        listDataBridge?.getZPlatformListData(onListSuccess, onFail, searchTerm, reset)
    }

    override fun getZPlatformListHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ): Boolean {
        // Returns false when no bridge is set.
        return listDataBridge?.getZPlatformListHeaderData(onHeaderSuccess, onFail) ?: false
    }

    override fun initialize(
        savedInstanceState: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        listDataBridge?.initialize(
            savedInstanceState,
            onSuccess,
            onFail,
            listUIHandler,
            navigationHandler
        )
    }

    override fun isItemCacheNeeded(): Boolean {
        return listDataBridge?.isItemCacheNeeded() ?: false
    }

    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        return listDataBridge?.onBackPressed()
    }

    override fun onCheckPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        listDataBridge?.onCheckPermissionsResult(permissionsResult)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        listDataBridge?.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        listDataBridge?.onConfigurationChanged(newConfig)
    }

    override fun onListRendered() {
        listDataBridge?.onListRendered()
    }

    override fun onRequestPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        listDataBridge?.onRequestPermissionsResult(permissionsResult)
    }


    override fun onResultData(requestKey: String, bundle: Bundle?) {
        listDataBridge?.onResultData(requestKey, bundle)
    }

    override fun passData(): Bundle? {
        return listDataBridge?.passData()
    }
}
