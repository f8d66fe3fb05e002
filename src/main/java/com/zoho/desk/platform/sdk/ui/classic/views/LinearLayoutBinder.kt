/*
 * Rebinds a LinearLayout on each view-data update through the ViewGroup.bind extension. That
 * extension applies the item's resolved style to the layout as a container style.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.LinearLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class LinearLayoutBinder(
    private val layout: LinearLayout,
    private val item: ZPlatformUIProto.ZPItem,
    private val context: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {

    override fun invoke(updatedData: ZPlatformViewData) {
        layout.bind(updatedData, item, context)
    }
}
