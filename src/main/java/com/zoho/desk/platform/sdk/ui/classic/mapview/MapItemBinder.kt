/*
 * Creates a map view through the listener's nested-child factory, binds the item's current view
 * data at once and registers a callback that rebinds later data, then attaches the view to parent.
 * A null listener or a child that is not a PlatformMapView aborts before anything is added.
 */
package com.zoho.desk.platform.sdk.ui.classic.mapview

import android.view.ViewGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.bindViewData

internal fun ZPlatformUIProto.ZPItem.bindMapItem(
    parent: ViewGroup,
    recordId: String,
    uiData: (String) -> ZPlatformViewData?,
    componentListener: ZPlatformComponentListener?
) {
    val view = componentListener?.addNestedChild?.invoke(this, null) as? PlatformMapView ?: return
    val viewData = uiData(key)
    view.bindViewData(key, componentListener, recordId) { viewData ->
        view.bindMapData(viewData, recordId)
    }
    view.bindMapData(viewData, recordId)
    parent.addView(view)
}
