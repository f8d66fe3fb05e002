/*
 * Refreshes a linear layout when its data changes. On request, it first discards and regenerates
 * the child views from the item. It then reapplies hugging priorities from the list item when the
 * layout is proportional. Finally it binds the new view data, so any rebuilt children exist before
 * binding.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.LinearLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.customviews.ProportionalLinearLayout

/** Optionally rebuilds the children of [itemLayout] with [ItemViewBuilder.addChildItems], then rebinds it with the received data. */
internal class LayoutRefreshAction(
    private val clearChildren: Boolean,
    private val itemLayout: LinearLayout,
    private val item: ZPlatformUIProto.ZPItem,
    private val recordId: String?,
    private val dataWithKeyLiveData: ((String) -> ZPlatformViewData?)?,
    private val holder: ZPlatformComponentListener?,
    private val listItem: ZPlatformUIProto.ZPItem,
) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        val viewData = data as ZPlatformViewData?
        if (clearChildren) {
            // The old children must go first, or addChildItems would append a second set next to
            // them.
            itemLayout.removeAllViews()
            ItemViewBuilder.addChildItems(item, itemLayout, recordId, dataWithKeyLiveData, holder)
        }
        // Priorities come from listItem, not item, and are reapplied on every refresh, even when
        // nothing is rebuilt.
        if (itemLayout is ProportionalLinearLayout) {
            ClassicViewUtils.applyHuggingPriorities(itemLayout, listItem)
        }
        // Binding runs last, after any rebuild and priority pass; a null update is bound as null.
        itemLayout.bind(viewData, item, holder)
    }
}
