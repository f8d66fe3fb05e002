/*
 * BottomSheetViewModel forwards every data-bridge call to the optional dataBridge delegate, so
 * each call returns null or does nothing until a delegate is assigned. It passes its own uiHandler
 * to that delegate through initialize and restoreState. uiHandler turns the delegate's UI requests
 * into emissions on the PublishSubjects and LiveData fields here, which observers consume.
 * loadListData sends the outcome of a list fetch to resultSubject through ListSuccessHandler or
 * UiStateFailHandler. A PublishSubject does not replay values, so observers must subscribe before
 * the delegate starts emitting.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.desk.platform.binder.core.ZPlatformBottomSheetDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope

class BottomSheetViewModel: PlatformBaseViewModel(), ZPlatformBottomSheetDataBridge {

    /**
     * Carries pairs of a list item's unique id and its new view data, pushed by
     * uiHandler.updateListItemUI.
     */
    internal val listItemUpdates = PublishSubject.create<Pair<String, ZPlatformViewData>>()

    /**
     * Returns null while no dataBridge is set.
     */
    override fun getDiffUtil(): ZPlatformDiffUtil? = dataBridge?.getDiffUtil()


    /**
     * The Int is the target position, or null when the caller gave none. Single items are wrapped
     * in a one-element list so subscribers handle one shape.
     */
    internal val insertSubject = PublishSubject.create<Pair<ArrayList<ZPlatformContentPatternData>, Int?>>()
    internal val updateSubject = PublishSubject.create<Pair<ZPlatformContentPatternData, Int?>>()
    internal val updateWithItemsSubject = PublishSubject.create<Pair<ZPlatformContentPatternData, List<ZPlatformViewData>>>()
    /**
     * Single removals are wrapped in a one-element list, so this always carries a list.
     */
    internal val removeSubject = PublishSubject.create<List<ZPlatformContentPatternData>>()
    /**
     * Pairs the scroll target index with the hasLoadMore flag given to scrollToPosition.
     */
    internal val scrollSubject = PublishSubject.create<Pair<Int, Boolean>>()

    /**
     * postValue lets these be set from any thread. Values posted in quick succession before the
     * main thread runs may be merged, so only the last one is delivered.
     */
    internal val clearDataLiveData = MutableLiveData<Boolean>()
    internal val loadMoreLiveData = MutableLiveData<Boolean>()

    /**
     * Falls back to -1 when no dataBridge is assigned.
     */
    override val loadMoreOffset: Int
        get() = dataBridge?.loadMoreOffset ?: -1

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // When dataBridge is null, neither onSuccess nor onFail is ever called, so the caller gets
        // no signal.
        dataBridge?.initialize(bundle, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
    }

    override fun bindSectionItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        return dataBridge?.bindSectionItem(data, items)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        return dataBridge?.bindListItem(data, items)
    }

    override fun onCheckPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        dataBridge?.onCheckPermissionsResult(permissionsResult)
    }

    override fun onRequestPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        dataBridge?.onRequestPermissionsResult(permissionsResult)
    }

    override fun restoreState(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // Restoring reuses initialize with this view model's own uiHandler and the inherited
        // navigationHandler, so a restored bundle takes the same path as a first start.
        initialize(bundle, onSuccess, onFail, uiHandler, navigationHandler)
    }

    override fun passData(): Bundle? {
        return dataBridge?.passData()
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        dataBridge?.onResultData(requestKey, bundle)
    }

    override fun getZPlatformListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>?) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        forceReload: Boolean
    ) {
        dataBridge?.getZPlatformListData(onSuccess, onFail, forceReload)
    }

    /**
     * Each call builds fresh handlers that capture forceReload, so the result emitted on
     * resultSubject records whether it came from a forced reload.
     */
    fun loadListData(forceReload: Boolean = false) {
        getZPlatformListData(
            ListSuccessHandler(this, forceReload),
            UiStateFailHandler(this, forceReload),
            forceReload
        )
    }

    override fun onStateChanged(state: Int) {
        dataBridge?.onStateChanged(state)
    }

    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        return dataBridge?.onBackPressed()
    }

    override fun onExpanded() {
        dataBridge?.onExpanded()
    }

    /**
     * Every override reads this at call time, so it must be set before initialize or loadListData.
     * Reassigning it redirects only later calls.
     */
    var dataBridge: ZPlatformBottomSheetDataBridge? = null

    /**
     * Bridges the delegate to the observers. Methods that emit on subjects deliver on the calling
     * thread, while methods that post to LiveData reach the main thread later.
     */
    internal val uiHandler = object : ZPlatformOnBottomSheetUIHandler {
        override fun getViewModelScope(): CoroutineScope =
            this@BottomSheetViewModel.viewModelScope

        override fun insertData(data: ZPlatformContentPatternData, index: Int) {
            insertSubject.onNext(Pair(arrayListOf(data), index))
        }

        override fun updateData(data: ZPlatformContentPatternData, index: Int) {
            updateSubject.onNext(Pair(data, index))
        }

        override fun removeData(data: List<ZPlatformContentPatternData>) {
            removeSubject.onNext(data)
        }


        override fun updateListItemUI(uniqueId: String, viewData: ZPlatformViewData) {
            listItemUpdates.onNext(Pair(uniqueId, viewData))
        }

        override fun requestPermissions(permissions: Array<String>) {
            permissionsToRequest.postValue(permissions)
        }

        override fun checkPermissions(permissions: Array<String>) {
            permissionsToCheck.postValue(permissions)
        }

        override fun getSavedInstanceState(): Bundle? {
            return arguments
        }

        override fun <T> observeLiveData(data: LiveData<T>, callback: (T) -> Unit) {
            // The cast erases T, which lets one subject carry LiveData of any element type along
            // with its callback.
            @Suppress("UNCHECKED_CAST")
            liveDataObserverSubject.onNext(data to (callback as (Any?) -> Unit))
        }

        override fun refresh() {
            title.postValue("")
        }

        override fun setDrawerLockMode(index: Int) {
            pageIndex.postValue(index)
        }

        override fun scrollToPosition(index: Int, hasLoadMore: Boolean) {
            scrollSubject.onNext(Pair(index, hasLoadMore))
        }

        override fun insertData(data: ArrayList<ZPlatformContentPatternData>, index: Int) {
            insertSubject.onNext(Pair(data, index))
        }

        override fun insertData(data: ArrayList<ZPlatformContentPatternData>) {
            // A null index marks an insert with no position, unlike the indexed overloads.
            insertSubject.onNext(Pair(data, null))
        }


        override fun removeData(data: ZPlatformContentPatternData) {
            // A single item is wrapped in a list to match removeData(List).
            removeSubject.onNext(arrayListOf(data))
        }

        override fun insertData(data: ZPlatformContentPatternData) {
            insertSubject.onNext(Pair(arrayListOf(data), null))
        }

        override fun clearData() {
            clearDataLiveData.postValue(true)
        }

        override fun enableLoadMore(isLoadMore: Boolean) {
            loadMoreLiveData.postValue(isLoadMore)
        }

        override fun updateData(data: ZPlatformContentPatternData) {
            // A null index marks an update with no position, unlike updateData(data, index).
            updateSubject.onNext(Pair(data, null))
        }

        override fun updateData(
            data: ZPlatformContentPatternData,
            viewData: ZPlatformViewData
        ) {
            // A single view data is wrapped in a list, so subscribers of updateWithItemsSubject
            // always get a List.
            updateWithItemsSubject.onNext(Pair(data, arrayListOf(viewData)))
        }

        override fun updateData(
            data: ZPlatformContentPatternData,
            viewDataList: List<ZPlatformViewData>
        ) {
            updateWithItemsSubject.onNext(Pair(data, viewDataList))

        }

        override fun setExpanded(isExpanded: Boolean) {
            // The second element is always true when sent from here.
            flagPairSubject.onNext(Pair(isExpanded, true))
        }

        override fun requestFocusItemUI(key: String) {
            textSubject.onNext(key)
        }

        override fun renderUIState(
            uiStateType: ZPlatformUIProtoConstants.ZPUIStateType,
            showUI: Boolean,
            uniqueIdentifier: String?
        ) {
            // Packs the state type, the visibility flag and the optional identifier into one
            // value, so observers receive them together.
            uiStateMessage.postValue(Triple(uiStateType, showUI, uniqueIdentifier))
        }

        override fun showToast(message: String?) {
            postToastMessage(message)
        }

        override fun renderSegmentUI(
            segmentType: ZPlatformUIProtoConstants.ZPSegmentType
        ) {
            postSegmentLoading(segmentType)
        }

        override fun updateSegmentItemUI(
            segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
            viewData: ZPlatformViewData
        ) {
            // Wrapped in a one-element list to share the list overload's path through
            // postSegmentItems.
            postSegmentItems(segmentType, arrayListOf(viewData))
        }

        override fun updateSegmentItemUI(
            segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
            viewDataList: List<ZPlatformViewData>
        ) {
            postSegmentItems(segmentType, viewDataList)
        }
    }

}
