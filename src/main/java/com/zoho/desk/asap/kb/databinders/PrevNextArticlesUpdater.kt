/*
 * Callback taking a Boolean that unhides the zpMultiChannelView item and has the binder's UI
 * handler redraw it in the container segment; it ignores hasFullPage and does nothing if the item
 * is absent.
 */
package com.zoho.desk.asap.kb.databinders

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class PrevNextArticlesUpdater(private val items: ArrayList<ZPlatformViewData>,
                                private val binder: ArticleDetailsBinder
) : (Boolean) -> Unit {
    override fun invoke(hasFullPage: Boolean) {
        val segmentId = items.find {it.key == "zpMultiChannelView"} ?: return
        segmentId.setHide(false)
        binder.uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, segmentId)
    }
}
