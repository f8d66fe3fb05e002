/*
 * Attachment-load success callback: it stores the fetched list on the binder and wraps each
 * attachment in a ZDPortalAttachmentData carrying the binder's article id and locale. It then
 * saves those wrappers as the binder's attachment data.
 */
package com.zoho.desk.asap.kb.databinders

import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

internal class AttachmentsSuccessHandler(
    private val binder: ArticleDetailsBinder,
    private val onContentReady: (ZPlatformContentPatternData) -> Unit
) : (ArrayList<ASAPAttachment>) -> Unit {
    override fun invoke(attachList: ArrayList<ASAPAttachment>) {
        binder.attachmentsList = attachList
        val dataList = ArrayList<ZDPortalAttachmentData>()
        binder.attachmentsList?.forEach {
            val data = ZDPortalAttachmentData()
            data.attachment = it
            data.attachId = binder.articleId
            data.attachId2 = binder.articleLocale
            data.type = 1
            dataList.add(data)
        }
        binder.attachmentData = dataList
        // This runs only after attachmentData is set, so the consumer sees the wrapped list;
        // currentContentData must be non-null.
        onContentReady(binder.currentContentData!!)
    }
}
