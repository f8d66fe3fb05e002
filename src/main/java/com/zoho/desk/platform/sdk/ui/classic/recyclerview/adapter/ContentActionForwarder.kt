/*
 * Forwards an action to the adapter's click callback, but passes the content pattern data captured
 * at construction instead of the pattern data it receives.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

internal class ContentActionForwarder(
    private val owner: PatternListAdapter,
    private val data: ZPlatformContentPatternData
) : (ZPlatformUIProto.ZPAction, ZPlatformPatternData) -> Unit {
    override fun invoke(action: ZPlatformUIProto.ZPAction, patternData: ZPlatformPatternData) {
        // The incoming patternData is not passed on, so listeners get the row-level data.
        owner.adapterData.componentListener.onClick?.invoke(action, data)
    }
}
