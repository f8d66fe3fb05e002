/*
 * Builds a nested child through the component listener and, only if it is a BaseListItemView,
 * binds it to the record's view data and adds it to the parent.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview

import android.view.ViewGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.bindViewData

fun ZPlatformUIProto.ZPItem.addChipList(
    parent: ViewGroup, recordId: String, uiData: (String) -> ZPlatformViewData?, componentListener: ZPlatformComponentListener?
) {
    (componentListener?.addNestedChild?.invoke(this, null) as? BaseListItemView)?.let {
        val viewData = uiData(key)
        // Later view data for this key rebinds the child through the same bindData call.
        it.bindViewData(key, componentListener, recordId) { viewData ->
            it.bindData(viewData, recordId)
        }
        it.bindData(viewData, recordId)
        parent.addView(it)
    }
}
