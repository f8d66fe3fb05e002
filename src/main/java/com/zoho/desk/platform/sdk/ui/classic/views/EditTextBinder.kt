/*
 * Binds an EditText to incoming view data by handing each update to InputViewBinder.bindEditText
 * with the item and listener captured at construction.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.EditText
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class EditTextBinder(
    private val editText: EditText,
    private val item: ZPlatformUIProto.ZPItem,
    private val context: ZPlatformComponentListener
) : (ZPlatformViewData) -> Unit {
    override fun invoke(updatedData: ZPlatformViewData) {
        // isUpdate is fixed to false here, however many times this binder runs.
        InputViewBinder.bindEditText(
            editText,
            updatedData,
            item,
            context,
            isUpdate = false
        )
    }

}
