/*
 * Binds a TextView on each data update in two steps: first the date-input binding, which receives
 * the item's own key, then the general text-item binding.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.TextView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class TextViewBinder(
    private val textView: TextView,
    private val item: ZPlatformUIProto.ZPItem,
    private val label: String?,
    private val context: ZPlatformComponentListener
) : (ZPlatformViewData) -> Unit {
    override fun invoke(updatedData: ZPlatformViewData) {
        InputViewBinder.bindDateInput(
            textView,
            item,
            label,
            item.key,
            context,
            updatedData
        )
        // This runs after bindDateInput on the same data, so anything it sets on the TextView is
        // applied after what the date-input step set.
        TextItemBinder.bindTextItem(
            textView,
            updatedData,
            item,
            context
        )
    }

}
