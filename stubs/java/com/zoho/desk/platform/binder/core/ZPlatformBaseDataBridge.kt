// Stand-in for the help-desk platform's base data bridge (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.binder.core

import android.content.res.Configuration
import android.os.Bundle
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * What every screen binder offers: it fills the view data of the segments by their item keys.
 * A null result means the items are shown as they are.
 */
interface ZPlatformBaseDataBridge {
    fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = null
    fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = null
    fun bindSearch(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = null
    fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = null
    fun bindDataError(uiStateType: ZPUIStateType, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = null
    fun onResume() {}
    fun onPause() {}
    /** Told when its screen is on top again after a screen above it was closed. */
    fun resumeFromBackStack() {}
    /** Told when its screen saves its state or the device configuration changes. */
    fun onSaveInstanceState(bundle: Bundle) {}
    fun onConfigurationChanged(configuration: Configuration) {}
}
