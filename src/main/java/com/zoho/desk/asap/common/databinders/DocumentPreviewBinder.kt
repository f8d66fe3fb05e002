/*
 * Drives the document attachment preview screen: bindItems shows either the preview button or a
 * progress bar, and a preview click opens the document viewer when the file is already stored
 * locally. Otherwise it marks the preview as pending, shows loading and hands the attachment id to
 * the parent. onDownloadStatus then finishes the navigation when a "downloaded" status arrives.
 * previewButtonData is captured in bindItems and reused by setLoading, so bindItems must run
 * before any loading change.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.net.Uri
import android.os.Bundle

import androidx.core.content.FileProvider

import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

import java.io.File

class DocumentPreviewBinder(c: Context) : ZDPortalAttachmentPreviewBinder(c) {

    /**
     * Set when a preview click has to wait for a download; onDownloadStatus clears it only on a
     * "downloaded" status, and retryAction forwards it as isPreviewAction.
     */
    var previewPending = false
    /**
     * Assigned only when bindItems meets the "documentPreviewButton" item; setLoading throws
     * UninitializedPropertyAccessException if it runs before that.
     */
    lateinit var previewButtonData: ZPlatformViewData

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {

        items.forEach {
            when (it.key) {
                "documentPreviewButton" -> {
                    // The button and the progress bar read the same isLoading flag with opposite
                    // signs, so exactly one of them is visible.
                    it.isHide = isLoading
                    previewButtonData = it
                }

                "documentPreviewProgressBar" -> {
                    it.isHide = !isLoading
                    progressView = it
                }

                "attachmentFileTypeImage" ->
                    it.setImageData(
                        placeHolderIcon = previewAttachmentData?.attachment?.let { attachment ->
                            deskCommonUtil.getDrawable(context, attachmentUtil.getAttachmentResource(attachment.name))
                        }
                    )

                "documentActionView" -> {
                    it.setData(
                        data = deskCommonUtil.getString(context, R.string.DeskPortal_Label_view)
                    )
                    // doPerform checks the same setting, so when downloads are disabled the action
                    // is both hidden and ignored.
                    it.isHide = !DeskCommonUtil.getInstance().isAttachmentDownloadEnabled()
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // The base class handles the action first; the preview logic below runs in addition for
        // "documentPreviewClick".
        super.doPerform(actionKey, data)
        if (actionKey == "documentPreviewClick"
            && DeskCommonUtil.getInstance().isAttachmentDownloadEnabled()
        ) {
            previewPending = true
            previewAttachmentData?.attachment?.let {
                if (deskFileHandler.isDownloaded(it.id, it.name)) {
                    buildPreviewData()?.let { (uri, attachmentType) ->
                        navHandler?.startNavigation(
                            ZPlatformNavigationData()
                                .setNavigationKey("startDocumentViewer")
                                .setDocumentPreviewData(uri, attachmentType)
                                .build()
                        )
                    }
                } else previewAttachmentData?.let {
                    setLoading(true)
                    // The bundle is empty here, unlike in retryAction; the pending preview is
                    // completed in onDownloadStatus.
                    navHandler?.setParentResult(it.attachment.id, Bundle())
                }
            }
        }
    }

    override fun onDownloadStatus(status: String?) {
        // Any other status leaves previewPending set, so a later retry can still end in a preview.
        if (previewPending && status == "downloaded") {
            previewPending = false
            // Unlike the direct path in doPerform, this navigation is built with passOn().
            buildPreviewData()?.let { (uri, attachmentType) ->
                navHandler?.startNavigation(
                    ZPlatformNavigationData()
                        .setNavigationKey("startDocumentViewer").passOn()
                        .setDocumentPreviewData(uri, attachmentType)
                        .build()
                )
            }
        }
    }

    override fun retryAction() {
        super.retryAction()
        // Assigns isLoading directly instead of calling setLoading, so the button item is not
        // pushed to the UI here.
        if (previewPending) isLoading = true
        previewAttachmentData?.attachment?.id?.let { id ->
            navHandler?.setParentResult(
                id,
                Bundle().apply {
                    putBoolean("isRetry", true)
                    putBoolean("isPreviewAction", previewPending)
                }
            )
        }
    }

    override fun setLoading(showLoading: Boolean) {
        super.setLoading(showLoading)
        // The button has to be pushed through updateSegmentItemUI because bindItems does not run
        // again when the loading state changes.
        previewButtonData.isHide = showLoading
        uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, previewButtonData)
    }

    // Content URI and MIME type of the locally stored attachment file.
    fun buildPreviewData(): Pair<Uri?, String?>? {
        return previewAttachmentData?.let {
            it.attachment?.let { attachment ->
                val authority = "${context.packageName}${ZDPAttachmentUtil.FILE_AUTHORITY}"
                // For id "42" and name "a.pdf", this resolves to
                // filesDir/zoho_desk_asap_attachments/42_a.pdf.
                val file = File(
                    "${context.filesDir}${File.separator}zoho_desk_asap_attachments${File.separator}${attachment.id}_${attachment.name}"
                )
                // getUriForFile throws IllegalArgumentException if the file lies outside the paths
                // configured for this authority.
                val uri = FileProvider.getUriForFile(context, authority, file)
                val attachmentType = deskCommonUtil.getAttachmentType(attachment.name)
                Pair(uri, attachmentType)
            }
        }
    }

    override fun downloadImage(photoUrl: String, onCompletion: (GlideUrl, String) -> Unit) {
        // Wraps the URL as it is, with no extra headers, and returns the same URL as the second
        // argument.
        onCompletion(GlideUrl(photoUrl), photoUrl)
    }
}
