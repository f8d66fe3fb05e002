/*
 * Forwards a pager action to the host's onClick callback. It always sends the content pattern
 * captured at construction, and nothing happens when onClick is null.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class PagerActionForwarder(private val host: ZPlatformComponentListener, private val contentPattern: ZPlatformContentPatternData) :
    Function2<ZPlatformUIProto.ZPAction, ZPlatformPatternData?, Unit> {
    override fun invoke(action: ZPlatformUIProto.ZPAction, data: ZPlatformPatternData?) {
        // The data argument is not forwarded; the stored contentPattern is sent instead.
        host.onClick?.invoke(action, contentPattern)
    }
}
