/*
 * Function object that forwards focus changes of an input to the manager's input action bridge,
 * along with the owning id and the item key.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

class FocusChangeListener(
    private val manager: ZPlatformComponentListener?,
    private val id: String,
    private val item: ZPItem
) : (Boolean) -> Unit {
    override fun invoke(hasFocus: Boolean) {
        // Does nothing when the manager or its bridge is null.
        manager?.zPlatformInputActionBridge?.onFocusChange(id, item.key, hasFocus)
    }
}
