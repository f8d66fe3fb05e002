/*
 * Passes a child pattern's action and data unchanged to the owning adapter's click callback, and
 * does nothing when that callback is null.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

internal class ChildActionForwarder(
    private val owner: PatternListAdapter
) : (ZPlatformUIProto.ZPAction, ZPlatformContentPatternData) -> Unit {
    override fun invoke(action: ZPlatformUIProto.ZPAction, childData: ZPlatformContentPatternData) {
        owner.adapterData.componentListener.onClick?.invoke(action, childData)
    }
}
