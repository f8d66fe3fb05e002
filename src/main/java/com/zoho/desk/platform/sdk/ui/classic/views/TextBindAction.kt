/*
 * Function object that rebinds a TextView each time view data arrives, passing the stored item and
 * listener to TextItemBinder.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.TextView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

class TextBindAction(
    private val textView: TextView,
    private val item: ZPItem,
    private val binder: ZPlatformComponentListener?
) : (ZPlatformViewData?) -> Unit {
    override fun invoke(data: ZPlatformViewData?) {

        // Null data is passed through: TextItemBinder still applies the style but leaves the
        // current text unchanged.
        TextItemBinder.bindTextItem(textView, data, item, binder)
    }
}
