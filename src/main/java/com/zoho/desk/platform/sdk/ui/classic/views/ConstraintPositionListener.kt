/*
 * Acts as a callback that, for each component it is given, asks the layout to constrain that
 * component's view to the position in its size attribute.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.constrainToPosition

class ConstraintPositionListener(private val layout: ConstraintLayout) :
    (ZPItem) -> Unit {
    override fun invoke(component: ZPItem) {
        // The key's hash code serves as the view id, so this only reaches a view registered under
        // that same id.
        layout.constrainToPosition(component.key.hashCode(), component.itemSizeAttribute.position)
    }
}
