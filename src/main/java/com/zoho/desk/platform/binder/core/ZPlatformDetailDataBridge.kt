package com.zoho.desk.platform.binder.core

import android.os.Bundle

import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * This interface serves as a communication bridge between the data binder and the UI components.
 *         It facilitates the fetching and passing of data to be displayed on the screen.
 */
interface ZPlatformDetailDataBridge : ZPlatformBaseDataBridge,
    ZPlatformInitialiseDataBridge,
    ZPlatformActionBridge, ZPlatformUtilityBridge, ZPlatformInputActionBridge {

    /**
     * Besides the arguments Bundle, which may be null, this receives the detail UI and navigation
     * handlers; the outcome is reported through onSuccess or onFail.
     */
    fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    )

    /**
     * Header data comes back through onHeaderSuccess, which accepts null, or through onFail with a
     * UI state type.
     */
    fun getZPlatformHeaderData(
        onHeaderSuccess: (data: ZPlatformContentPatternData?) -> Unit,
        onFail: (stateType: ZPUIStateType) -> Unit
    )
}
