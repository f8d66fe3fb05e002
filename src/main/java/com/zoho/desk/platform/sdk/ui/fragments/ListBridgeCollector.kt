/*
 * Adds each non-null list data bridge it receives to the owner fragment's listDataBridges.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge

class ListBridgeCollector(private val owner: ZPlatformScreenFragment) : (ZPlatformListDataBridge?) -> Unit {
    override fun invoke(bridge: ZPlatformListDataBridge?) {
        bridge?.let { owner.listDataBridges.add(it) }
    }
}
