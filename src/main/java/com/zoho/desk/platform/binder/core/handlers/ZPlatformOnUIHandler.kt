package com.zoho.desk.platform.binder.core.handlers

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import kotlinx.coroutines.CoroutineScope

interface ZPlatformOnUIHandler {

    /**
     * manage segment UI based on segment type
     */

    fun renderSegmentUI(segmentType: ZPSegmentType)

    /**
     * update segment item UI based on segment type and view data
     */

    fun updateSegmentItemUI(
        segmentType: ZPSegmentType,
        viewDataList: List<ZPlatformViewData>
    )

    fun updateSegmentItemUI(
        segmentType: ZPSegmentType,
        viewData: ZPlatformViewData
    )

    /**
     * Should be used when we need to change the UI state of the pattern
     */
    fun renderUIState(uiStateType: ZPUIStateType, isShow: Boolean = true, patternKey: String? = null)

    /**
     * Request focus based on view key of that item
     */

    fun requestFocusItemUI(key: String)

    fun checkPermissions(permissions: Array<String>)

    fun requestPermissions(permissions: Array<String>)

    fun showToast(message: String?)

    /**
     * Null when the screen starts without saved state.
     */
    fun getSavedInstanceState() : Bundle?

    fun <T> observeLiveData(data: LiveData<T>, callback: (data: T) -> Unit)

    fun getViewModelScope(): CoroutineScope

    /**
     * Default is a no-op; lockMode takes the DrawerLayout lock mode values listed below.
     */
    fun setDrawerLockMode(lockMode: Int) {
        /*
            1. DrawerLayout.LOCK_MODE_UNLOCKED
            2. DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            3. DrawerLayout.LOCK_MODE_LOCKED_OPEN
         */
    }
}
