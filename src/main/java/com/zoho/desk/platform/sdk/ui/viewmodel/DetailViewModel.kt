/*
 * Acts as the view-model side of a detail screen. It holds a ZPlatformDetailDataBridge taken from
 * a BridgeRegistry and forwards each data-bridge call to it. It also exposes detailUIHandler,
 * which the bridge uses to push UI changes back; those calls become RxJava subject emissions or
 * LiveData posts, mostly on members inherited from PlatformBaseViewModel, and the screen observes
 * them. setupBridge must run first, because until the bridge is set every delegating method does
 * nothing and returns null.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.zoho.desk.platform.binder.core.ZPlatformDetailDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.data.BridgeRegistry
import com.zoho.desk.platform.sdk.util.Failure
import com.zoho.desk.platform.sdk.util.Success
import io.reactivex.subjects.PublishSubject

class DetailViewModel : PlatformBaseViewModel(), ZPlatformDetailDataBridge {

    /**
     * Null until setupBridge obtains a bridge. Each override below reaches it through a safe call.
     */
    var detailDataBridge: ZPlatformDetailDataBridge? = null

    /**
     * A PublishSubject hands values only to observers subscribed at the moment of emission, so
     * anything sent before the screen subscribes is lost, unlike LiveData, which keeps its last
     * value.
     */
    val headerItemsSubject = PublishSubject.create<ArrayList<ZPlatformViewData>>()
    val scrollToItemSubject = PublishSubject.create<Pair<Triple<Int, Int, Boolean>, String>>()
    /**
     * Carries the segment, the active item and a callback. The observer must compute the offset
     * and invoke the callback, or the bridge's getViewOffsetTop request never gets an answer.
     */
    val segmentUpdateSubject = PublishSubject.create<Triple<ZPSegmentType, ZPlatformViewData?, (Int) -> Unit>>()

    val detailUIHandler: ZPlatformOnDetailUIHandler = object : ZPlatformOnDetailUIHandler {

        override fun updateHeaderItemUI(viewData: ZPlatformViewData) {
            // Single-item overloads wrap the item in a one-element list, so observers only ever
            // handle lists.
            headerItemsSubject.onNext(arrayListOf(viewData))
        }

        override fun updateHeaderItemUI(viewData: ArrayList<ZPlatformViewData>) {
            headerItemsSubject.onNext(viewData)
        }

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

        override fun renderUIState(uiStateType: ZPUIStateType, visible: Boolean, message: String?) {
            // postValue lets the bridge call from any thread. LiveData delivers on the main
            // thread, and if several posts arrive before delivery, only the last one is seen.
            uiStateMessage.postValue(Triple(uiStateType, visible, message))
        }

        override fun setDrawerLockMode(mode: Int) {
            // Drawer lock mode reaches the screen through the inherited pageIndex LiveData.
            pageIndex.postValue(mode)
        }

        override fun scrollTo(
            x: Int,
            y: Int,
            isSmoothScroll: Boolean,
            viewKey: String
        ) {
            scrollToItemSubject.onNext(Pair(Triple(x, y, isSmoothScroll), viewKey))
        }

        override fun setExpanded(expanded: Boolean, animated: Boolean) {
            flagPairSubject.onNext(Pair(expanded, animated))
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

        override fun requestFocusItemUI(key: String) {
            textSubject.onNext(key)
        }

        override fun getViewOffsetTop(
            segmentType: ZPSegmentType,
            activeData: ZPlatformViewData?,
            result: (Int) -> Unit
        ) {
            segmentUpdateSubject.onNext(Triple(segmentType, activeData, result))
        }

        override fun getViewModelScope() = viewModelScope

        override fun <T> observeLiveData(data: LiveData<T>, callback: (T) -> Unit) {
            // The screen is expected to subscribe and attach the callback to the given LiveData.
            // Nothing is observed if no subscriber exists when this is emitted.
            liveDataObserverSubject.onNext(Pair(data, callback))
        }

        override fun getSavedInstanceState() = arguments

        override fun showToast(message: String?) {
            postToastMessage(message)
        }
    }

    override fun restoreState(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        // Runs the bridge's initialize with this model's own detailUIHandler and the inherited
        // navigationHandler. Without a bridge, neither onSuccess nor onFail is ever called.
        initialize(
            bundle,
            onSuccess,
            onFail,
            detailUIHandler,
            navigationHandler
        )
    }

    fun loadHeaderData() {
        // A null header is dropped, so resultSubject emits neither success nor failure in that
        // case. Failures are wrapped in Failure carrying the UI state type.
        getZPlatformHeaderData(
            onHeaderSuccess = {
                it?.let { resultSubject.onNext(Success(it)) }
            }, onFail = {
                resultSubject.onNext(Failure(it))
            })
    }

    fun setupBridge(
        bridgeRegistry: BridgeRegistry?,
        zpScreen: ZPScreen,
        bundle: Bundle?
    ) {
        // The bridge is created only on the first call, and later calls ignore their screen and
        // bundle. The cast throws ClassCastException if the registry returns another bridge type.
        // A null registry or result leaves the field null.
        if (detailDataBridge == null) {
            detailDataBridge =
                bridgeRegistry?.createBridge(zpScreen, bundle) as ZPlatformDetailDataBridge?
        }
        // Runs on every call, even when the bridge already existed, and passes null if creation
        // produced nothing.
        attachBridges(detailDataBridge)
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (header: ZPlatformContentPatternData?) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        detailDataBridge?.getZPlatformHeaderData(onHeaderSuccess, onFail)
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        detailDataBridge?.initialize(
            bundle,
            onSuccess,
            onFail,
            detailUIHandler,
            navigationHandler
        )
    }

    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        return detailDataBridge?.onBackPressed()
    }

    override fun onCheckPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        detailDataBridge?.onCheckPermissionsResult(permissionsResult)
    }

    override fun onRequestPermissionsResult(permissionsResult: List<ZPlatformPermissionResult>) {
        detailDataBridge?.onRequestPermissionsResult(permissionsResult)
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        detailDataBridge?.onResultData(requestKey, data)
    }

    override fun passData(): Bundle? {
        return detailDataBridge?.passData()
    }
}
