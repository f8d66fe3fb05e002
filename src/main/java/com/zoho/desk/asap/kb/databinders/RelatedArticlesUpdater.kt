/*
 * No-argument callback that finds the zpRelatedArticleView item, unhides it and has the binder's
 * UI handler update it in the container segment; it does nothing when the item is absent.
 */
package com.zoho.desk.asap.kb.databinders

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class RelatedArticlesUpdater(private val items: ArrayList<ZPlatformViewData>,
                               private val binder: ArticleDetailsBinder
) : () -> Unit {
    override fun invoke() {
        val segmentId = items.find { it.key == "zpRelatedArticleView" } ?: return
        segmentId.setHide(false)
        binder.uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, segmentId)
    }


}
