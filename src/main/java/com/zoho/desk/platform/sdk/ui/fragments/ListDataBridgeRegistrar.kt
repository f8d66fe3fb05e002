package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge

/**
 * Registers a non-null list data bridge with the fragment.
 */
class ListDataBridgeRegistrar(private val fragment: ZPlatformScreenFragment) :
    Function1<ZPlatformListDataBridge?, Unit> {
    override fun invoke(dataBridge: ZPlatformListDataBridge?) {
        // Nulls are skipped; the same bridge given twice is added twice.
        dataBridge?.let(fragment.listDataBridges::add)
    }
}
