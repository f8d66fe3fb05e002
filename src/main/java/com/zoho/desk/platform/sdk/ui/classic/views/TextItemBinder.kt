/*
 * Styles a TextView from an item's resolved style and then sets its text from the view data.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.TextView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

object TextItemBinder {

    fun bindTextItem(
        textView: TextView,
        data: ZPlatformViewData?,
        item: ZPItem,
        binder: ZPlatformComponentListener?
    ) {

        ViewStyles.applyItemStyle(item, binder, data) { style ->
            ViewStyles.applyTextItemStyle(textView, item, binder, style, data)
        }

        // With null data only the styling happens and the old text stays; a null dataValue clears
        // the text.
        data?.let {
            textView.text = it.dataValue?.data
        }
    }
}
