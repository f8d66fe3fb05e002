/*
 * Defines what a bottom sheet's data provider implements. initialize receives the arguments and
 * the sheet and navigation handlers, and reports through onSuccess or onFail. List data comes back
 * through callbacks, and isLoadMore marks a request for more items. The optional hooks for sheet
 * state, item binding and diffing do nothing or return null by default.
 */
package com.zoho.desk.platform.binder.core

import android.os.Bundle

import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

import java.util.ArrayList

interface ZPlatformBottomSheetDataBridge : ZPlatformBaseDataBridge,
    ZPlatformInitialiseDataBridge,
    ZPlatformActionBridge, ZPlatformUtilityBridge, ZPlatformInputActionBridge {

    /**
     * The value is -1 unless an implementer overrides this getter.
     */
    val loadMoreOffset: Int
        get() = -1

    fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    )

    fun onStateChanged(newState: Int) {}

    fun onExpanded() {}

    /**
     * The result arrives through onSuccess, whose list may be null, or through onFail with a UI
     * state type.
     */
    fun getZPlatformListData(
        onSuccess: (data: ArrayList<ZPlatformContentPatternData>?) -> Unit,
        onFail: (stateType: ZPUIStateType) -> Unit,
        isLoadMore: Boolean
    )

    /**
     * The default returns null for every section row.
     */
    fun bindSectionItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? = null

    /**
     * The default returns null for every list row.
     */
    fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? = null

    /**
     * By default no diff helper is supplied.
     */
    fun getDiffUtil(): ZPlatformDiffUtil? = null
}
