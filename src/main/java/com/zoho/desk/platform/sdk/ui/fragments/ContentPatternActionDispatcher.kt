package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Passes a content pattern action and its data to the fragment's action handler.
 */
class ContentPatternActionDispatcher(private val fragment: ZPlatformScreenFragment) :
    Function2<ZPlatformUIProto.ZPAction, ZPlatformContentPatternData, Unit> {
    override fun invoke(action: ZPlatformUIProto.ZPAction, data: ZPlatformContentPatternData) {
        // Same helper as PatternActionDispatcher; here the data is never null, so the handler
        // always receives content pattern data.
        ZPlatformScreenFragment.handleAction(fragment, action, data)
    }
}
