/*
 * Declares what a map screen's data source must provide, combining the base, initialisation,
 * action and utility bridges. initialize receives the map UI and navigation handlers and reports
 * its outcome through callbacks. None of the map-specific methods has a default body, so each
 * implementation must define all of them.
 */
package com.zoho.desk.platform.binder.core

import android.os.Bundle

import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnMapUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

interface ZPlatformMapDataBridge : ZPlatformBaseDataBridge, ZPlatformInitialiseDataBridge,
    ZPlatformActionBridge, ZPlatformUtilityBridge {

    fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit,
        mapUIHandler: ZPlatformOnMapUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    )

    /**
     * Items arrive asynchronously through onMapSuccess, and no failure callback is offered.
     */
    fun getMapItems(onMapSuccess: (items: List<ZPlatformContentPatternData>) -> Unit)

    fun onMapReady()

    fun onMapAccessoryViewClicked(data: ZPlatformContentPatternData)
}
