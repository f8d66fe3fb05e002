/*
 * Records a screen id with its fragment-manager and data-bridge factories, then builds bridges
 * from the stored data-bridge factory. configure must run before createBridge or createUIBridge,
 * because until a factory is set both return null.
 */
package com.zoho.desk.platform.sdk.data

import android.os.Bundle
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformUIDataBridge
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ZPlatformUIManager

/**
 * Manages bridge factories for the SDK.
 * The same data bridge factory is used for both screen data and UI provider calls.
 */
class BridgeRegistry {

    var fragmentManagerFactory: ZPlatformUIManager.GetFragmentManager? = null
    var dataBridgeFactory: ZPlatformUIManager.GetDataBridge? = null
    /**
     * Stays -1 until configure supplies a real screen id.
     */
    var screenId: Int = -1

    fun configure(
        screenId: Int,
        fragmentManagerFactory: ZPlatformUIManager.GetFragmentManager?,
        dataBridgeFactory: ZPlatformUIManager.GetDataBridge?
    ) {
        this.screenId = screenId
        this.fragmentManagerFactory = fragmentManagerFactory
        this.dataBridgeFactory = dataBridgeFactory
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ZPlatformBaseDataBridge> createBridge(screen: ZPlatformUIProto.ZPScreen, data: Bundle?): T? {
        // Passes the screen's rUid, screen type and module, plus the optional bundle, to the
        // factory.
        val dataBridge = dataBridgeFactory?.invoke(screen.rUid, screen.screenType, screen.module, data)
        // The cast to T is unchecked because of erasure, so a bridge of the wrong type fails only
        // where the caller uses it as T.
        return dataBridge as T?
    }

    fun createUIBridge(): ZPlatformUIDataBridge? {
        return dataBridgeFactory?.invokeUIProvider()
    }
}
