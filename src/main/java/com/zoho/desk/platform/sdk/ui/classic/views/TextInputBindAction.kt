/*
 * Function object that binds view data to a Material text input, running the date-input binding on
 * the edit text before TextInputBinder styles and fills the layout.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

class TextInputBindAction(
    private val editText: TextInputEditText,
    private val item: ZPItem,
    private val parentId: String,
    private val manager: ZPlatformComponentListener?,
    private val layout: TextInputLayout
) : (ZPlatformViewData?) -> Unit {

    override fun invoke(data: ZPlatformViewData?) {
        // Both calls get the same data; the parent id is used only by this date binding.
        InputViewBinder.bindDateInput(editText, item, parentId, item.key, manager, data)

        TextInputBinder.bindTextInput(layout, data, editText, item, manager)
    }
}
