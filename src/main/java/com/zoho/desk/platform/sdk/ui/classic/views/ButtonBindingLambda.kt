/*
 * A function object that rebinds this button on each data update by passing the button, item and
 * listener to the shared text-item binder.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.Button
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class ButtonBindingLambda(
    private val button: Button,
    private val item: ZPlatformUIProto.ZPItem,
    private val context: ZPlatformComponentListener?
) : (ZPlatformViewData?) -> Unit {

    /**
     * A null data value is passed through unchanged.
     */
    override fun invoke(data: ZPlatformViewData?) = TextItemBinder.bindTextItem(button, data, item, context)
}
