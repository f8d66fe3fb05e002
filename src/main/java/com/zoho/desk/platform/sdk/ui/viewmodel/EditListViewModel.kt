/*
 * Drives an edit-list screen. It holds a ZPlatformEditListDataBridge from a BridgeRegistry,
 * forwards each data-bridge call to it, and exposes editListUIHandler so the bridge can update the
 * list. Handler calls become emissions on the subjects declared here, or on LiveData and subjects
 * inherited from PlatformBaseViewModel, which the screen observes. The expected order is
 * getOrCreateBridge, then bindBridge, then restoreState or data loading. Before a bridge exists,
 * the delegating methods do nothing and return null, or false for the list header.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.sdk.data.BridgeRegistry
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.zoho.desk.platform.binder.core.ZPlatformEditListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import io.reactivex.subjects.PublishSubject

class EditListViewModel : PlatformBaseViewModel(), ZPlatformEditListDataBridge {

    /**
     * Stays null until getOrCreateBridge succeeds. Every override below reaches it through a safe
     * call.
     */
    var editListBridge: ZPlatformEditListDataBridge? = null

    /**
     * Pairs an item with a position. updateData always sends null as the position.
     */
    val itemPositionSubject =
        PublishSubject.create<Pair<ZPlatformContentPatternData, Int?>>()
    /**
     * A list of items plus the single visibility flag to apply to all of them.
     */
    val listVisibilitySubject =
        PublishSubject.create<Pair<List<ZPlatformContentPatternData>, Boolean>>()
    /**
     * The unique id of a list item, paired with the new view data for that item.
     */
    val listItemSubject = PublishSubject.create<Pair<String, ZPlatformViewData>>()
    /**
     * A target position paired with the shouldScroll flag, passed through unchanged.
     */
    val scrollPositionSubject = PublishSubject.create<Pair<Int, Boolean>>()
    /**
     * The unique id of a list item, paired with the key of the view inside it that should take
     * focus.
     */
    val uniqueKeySubject = PublishSubject.create<Pair<String, String>>()

    val editListUIHandler: ZPlatformOnEditListUIHandler = object : ZPlatformOnEditListUIHandler {

        override fun updateData(data: ZPlatformContentPatternData) {
            itemPositionSubject.onNext(Pair(data, null))
        }

        override fun scrollToPosition(position: Int, shouldScroll: Boolean) {
            scrollPositionSubject.onNext(Pair(position, shouldScroll))
        }

        override fun renderUIState(uiStateType: ZPUIStateType, visible: Boolean, message: String?) {
            // postValue lets the bridge call from any thread. If several posts land before
            // main-thread delivery, observers see only the last one.
            uiStateMessage.postValue(Triple(uiStateType, visible, message))
        }

        override fun setDrawerLockMode(mode: Int) {
            pageIndex.postValue(mode)
        }

        override fun checkPermissions(permissions: Array<String>) {
            permissionsToCheck.postValue(permissions)
        }

        override fun requestPermissions(permissions: Array<String>) {
            permissionsToRequest.postValue(permissions)
        }

        override fun refresh() {
            title.postValue("")
        }

        override fun requestFocusListItemUI(uniqueId: String, key: String) {
            uniqueKeySubject.onNext(Pair(uniqueId, key))
        }

        override fun updateListItemVisibility(
            data: ZPlatformContentPatternData,
            visible: Boolean
        ) {
            // The single-item overload wraps the item in a one-element list, so observers of
            // listVisibilitySubject only handle lists.
            listVisibilitySubject.onNext(Pair(arrayListOf(data), visible))
        }

        override fun updateListItemVisibility(
            data: List<ZPlatformContentPatternData>,
            visible: Boolean
        ) {
            listVisibilitySubject.onNext(Pair(data, visible))
        }

        override fun updateListItemUI(uniqueId: String, viewData: ZPlatformViewData) {
            listItemSubject.onNext(Pair(uniqueId, viewData))
        }

        override fun requestFocusItemUI(key: String) {
            textSubject.onNext(key)
        }

        override fun getViewModelScope() = viewModelScope

        override fun <T> observeLiveData(data: LiveData<T>, callback: (T) -> Unit) {
            // The screen is expected to subscribe and attach the callback to the given LiveData.
            // This is a PublishSubject, so an emission sent before anyone subscribes is lost.
            liveDataObserverSubject.onNext(Pair(data, callback))
        }

        override fun getSavedInstanceState() = arguments

        override fun updateSegmentItemUI(
            segmentType: ZPSegmentType,
            viewData: ZPlatformViewData
        ) {
            postSegmentItems(segmentType, arrayListOf(viewData))
        }

        override fun updateSegmentItemUI(
            segmentType: ZPSegmentType,
            viewDataList: List<ZPlatformViewData>
        ) {
            postSegmentItems(segmentType, viewDataList)
        }

        override fun renderSegmentUI(segmentType: ZPSegmentType) {
            postSegmentLoading(segmentType)
        }

        override fun showToast(message: String?) {
            postToastMessage(message)
        }
    }

    override fun restoreState(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        // Runs the bridge's initialize with this model's editListUIHandler and the inherited
        // navigationHandler. If no bridge has been created yet, neither onSuccess nor onFail
        // fires.
        initialize(
            bundle,
            onSuccess,
            onFail,
            editListUIHandler,
            navigationHandler
        )
    }

    // The edit-list screen creates the bridge once per view model, then attaches it.
    fun getOrCreateBridge(bridgeRegistry: BridgeRegistry?, zpScreen: ZPScreen, bundle: Bundle?) {
        // The bridge is created only on the first call, and later calls ignore their screen and
        // bundle. The cast throws ClassCastException if the registry returns a bridge of another
        // type. A null registry or result leaves the field null. Nothing is attached here, so
        // bindBridge must be called afterwards.
        if (editListBridge == null) {
            editListBridge = bridgeRegistry?.createBridge(zpScreen, bundle) as ZPlatformEditListDataBridge?
        }
    }

    /**
     * Passes whatever bridge is set, including null when getOrCreateBridge produced none.
     */
    fun bindBridge() = attachBridges(editListBridge)

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        // Returns null when there is no bridge. Otherwise it returns whatever the bridge gives
        // back for this item and its views.
        return editListBridge?.bindListItem(data, items)
    }

    override fun bindSectionItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        return editListBridge?.bindSectionItem(data, items)
    }

    override fun getZPlatformEditListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        editListBridge?.getZPlatformEditListData(onSuccess, onFail)
    }

    override fun getZPlatformListHeaderData(
        onHeaderSuccess: (headerData: ZPlatformContentPatternData) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ): Boolean {
        // A missing bridge yields false, because the elvis operator is needed to satisfy the
        // non-null Boolean return type.
        return editListBridge?.getZPlatformListHeaderData(onHeaderSuccess, onFail) ?: false
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler?,
        navigationHandler: ZPlatformOnNavigationHandler?
    ) {
        editListBridge?.initialize(
            bundle,
            onSuccess,
            onFail,
            editListUIHandler,
            navigationHandler
        )
    }

    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        return editListBridge?.onBackPressed()
    }

    override fun onCheckPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        editListBridge?.onCheckPermissionsResult(permissionsResult)
    }

    override fun onListRendered() {
        editListBridge?.onListRendered()
    }

    override fun onRequestPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        editListBridge?.onRequestPermissionsResult(permissionsResult)
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        editListBridge?.onResultData(requestKey, data)
    }

    override fun passData(): Bundle? {
        return editListBridge?.passData()
    }
}
