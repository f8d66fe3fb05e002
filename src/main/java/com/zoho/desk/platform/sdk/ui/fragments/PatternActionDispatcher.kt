package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Passes a pattern action and its data to the fragment's action handler.
 */
class PatternActionDispatcher(private val fragment: ZPlatformScreenFragment) :
    Function2<ZPlatformUIProto.ZPAction, ZPlatformPatternData?, Unit> {
    override fun invoke(action: ZPlatformUIProto.ZPAction, data: ZPlatformPatternData?) {
        // Routed through the companion helper rather than performAction, unlike
        // PatternActionHandler, so the two paths may differ.
        ZPlatformScreenFragment.handleAction(fragment, action, data)
    }
}
