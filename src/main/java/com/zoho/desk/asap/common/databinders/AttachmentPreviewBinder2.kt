/*
 * Shows an attachment preview that switches between the attachment image and a progress bar
 * according to the inherited isLoading flag. bindItems fills the image item with a placeholder
 * icon, adds a photo URL only for image attachments, and keeps references to both views.
 * setLoading later hides or shows the stored image view and pushes that change to the container
 * segment. retryAction also reports the attachment id to the parent with an isRetry flag set to
 * true.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle

import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class AttachmentPreviewBinder2(context: Context) : ZDPortalAttachmentPreviewBinder(context) {

    /**
     * Assigned only when bindItems meets the "attachmentImage" key, so calling setLoading before
     * that bind throws UninitializedPropertyAccessException.
     */
    private lateinit var imageData: ZPlatformViewData

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val data = data.data as ZDPortalAttachmentData
        items.forEach {
            when (it.key) {
                "attachmentImage" -> {
                    it.setHide(isLoading)
                    imageData = it
                    val attachment = data.attachment
                    val icon =
                        attachmentUtil.getAttachmentResource(attachment.name)
                    // Non-image names get a null URL, so the item shows only the type icon chosen
                    // from the file name.
                    val imageUrl =
                        if (deskCommonUtil.isImg(attachment.name)) attachmentUtil.getAttachmentImgURL(
                            data
                        ) else null
                    it.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(context, icon),
                        photoURL = imageUrl
                    )
                }

                "documentPreviewProgressBar" -> {
                    it.setHide(!isLoading)
                    progressView = it
                }
            }
        }
        return items
    }

    override fun retryAction() {
        super.retryAction()
        previewAttachmentData?.attachment?.id?.let { id ->
            navHandler?.setParentResult(id, Bundle().apply { putBoolean("isRetry",true) })
        }
    }

    override fun setLoading(loading: Boolean) {
        super.setLoading(loading)
        imageData.setHide(loading)
        uiHandler?.updateSegmentItemUI(
            ZPlatformUIProtoConstants.ZPSegmentType.container,
            imageData
        )
    }
}
