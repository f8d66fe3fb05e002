/*
 * Wraps the fragment as a two-argument function that hands each content pattern action to its
 * performAction.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Lambda: `{ action, data -> performAction(action, data) }`
 */
class ContentPatternActionHandler(private val fragment: ZPlatformScreenFragment) :
    Function2<ZPlatformUIProto.ZPAction, ZPlatformContentPatternData, Unit> {
    override fun invoke(action: ZPlatformUIProto.ZPAction, data: ZPlatformContentPatternData) {
        // Calls performAction directly, unlike the dispatcher variant, which goes through the
        // static handleAction.
        fragment.performAction(action, data)
    }
}
