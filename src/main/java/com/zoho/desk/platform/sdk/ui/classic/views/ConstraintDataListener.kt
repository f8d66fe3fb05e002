/*
 * Acts as a view-data callback for a ConstraintLayout. Each update, null data included, is handed
 * to bind together with the layout, the item and the listener captured at construction.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

class ConstraintDataListener(
    private val layout: ConstraintLayout,
    private val item: ZPItem,
    private val uiState: ZPlatformComponentListener?
) : (ZPlatformViewData?) -> Unit {
    override fun invoke(data: ZPlatformViewData?) {
        // The same layout, item and listener are reused for every update, and only the data
        // changes between calls.
        bind(layout, data, item, uiState)
    }
}
