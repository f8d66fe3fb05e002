/*
 * Turns a data update for a child item into a style pass. ViewStyles.applyItemStyle receives an
 * ItemStyleApplier built from the child view, its enclosing layout and the same view data, so
 * styling and visibility follow each new value.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.view.View
import android.widget.LinearLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

/** Applies the item style to [itemChild] and visibility to [itemLayout] for the received data. */
internal class ChildItemsAction(
    private val itemLayout: LinearLayout,
    private val item: ZPlatformUIProto.ZPItem,
    private val holder: ZPlatformComponentListener?,
    private val itemChild: View,
) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        // A null update still runs the style pass, with no data colour to resolve.
        val viewData = data as ZPlatformViewData?
        ViewStyles.applyItemStyle(
            item,
            holder,
            viewData,
            ItemStyleApplier(itemChild, itemLayout, item, holder, viewData)
        )
    }
}
