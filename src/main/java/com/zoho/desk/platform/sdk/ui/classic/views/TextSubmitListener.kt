/*
 * Function object that sends submitted text to the manager's input action bridge with the owning
 * id and the item key; nothing is sent when the manager or the bridge is null.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

class TextSubmitListener(
    private val manager: ZPlatformComponentListener?,
    private val id: String,
    private val item: ZPItem
) : (String) -> Unit {
    override fun invoke(text: String) {
        manager?.zPlatformInputActionBridge?.onTextSubmit(id, item.key, text)
    }
}
