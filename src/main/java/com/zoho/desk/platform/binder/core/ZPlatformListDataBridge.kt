/*
 * Declares what a list screen's data source must provide. It combines the base, initialisation,
 * action, utility and input-action bridges. Results come back through callbacks rather than return
 * values: initialize reports success or a ZPUIStateType, and getZPlatformListData delivers content
 * pattern rows for a given search and load-more flag. Optional hooks have default bodies, so an
 * implementation overrides only what it needs.
 */
package com.zoho.desk.platform.binder.core

import android.os.Bundle

import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

interface ZPlatformListDataBridge: ZPlatformBaseDataBridge, ZPlatformInitialiseDataBridge,
    ZPlatformActionBridge, ZPlatformUtilityBridge, ZPlatformInputActionBridge {

    /**
     * Returns nothing, so the two callbacks are the only way the outcome reaches the caller.
     */
    fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    )

    fun getDiffUtil(): ZPlatformDiffUtil? {
        return null
    }

    /**
     * An implementation that does not override this yields -1.
     */
    fun getLoadMoreOffset(): Int {
        return -1
    }

    // content pattern to list item Pattern
    fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        // By default no item list is built, and null is returned instead of the passed items.
        return null
    }

    // content pattern to section list item Pattern
    fun bindSectionItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        return null
    }

    /**
     * The default returns false and never invokes either callback.
     */
    fun getZPlatformListHeaderData(onHeaderSuccess: (data: ZPlatformContentPatternData) -> Unit, onFail: (ZPUIStateType) -> Unit): Boolean {
        return false
    }

    /**
     * search may be null, and isLoadMore is passed as given.
     */
    fun getZPlatformListData(
        onListSuccess: (listData: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    )

    /**
     * Its body is empty, so overriding it is optional.
     */
    fun onListRendered() {

    }
}
