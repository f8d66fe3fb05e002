/*
 * Wraps the fragment as a two-argument function that hands each pattern action, with possibly null
 * data, to performAction.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Lambda: `{ action, data -> performAction(action, data) }`
 */
class PatternActionHandler(private val fragment: ZPlatformScreenFragment) :
    Function2<ZPlatformUIProto.ZPAction, ZPlatformPatternData?, Unit> {
    override fun invoke(action: ZPlatformUIProto.ZPAction, data: ZPlatformPatternData?) {
        // Null data is passed through unchanged.
        fragment.performAction(action, data)
    }
}
