/*
 * Function object that binds incoming view data to an EditText, first recording the data on the
 * view's tag and then handing it to InputViewBinder.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.EditText
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

class EditTextBindAction(
    private val editText: EditText,
    private val item: ZPItem,
    private val manager: ZPlatformComponentListener?
) : (ZPlatformViewData?) -> Unit {

    override fun invoke(data: ZPlatformViewData?) {
        (editText.tag as? ZPlatformUILiveData)?.data = Pair(data, null)
        InputViewBinder.bindEditText(editText, data, item, manager, useNotifyValue = true)
    }
}
