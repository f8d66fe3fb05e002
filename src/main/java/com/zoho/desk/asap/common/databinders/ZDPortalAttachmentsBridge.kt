/*
 * Shows a fixed list of attachments on a platform list screen and sends taps either to a preview
 * screen or to a download flow. initialize renders the list segment, getZPlatformListData builds
 * currentListData once from attachmentsList and then reuses it, and bindListItem hands row
 * rendering to attachmentUtil. doPerform stores the tapped attachment in selectedAttachment, which
 * getBundle and onResultData read later, so a tap must happen before the preview bundle or the
 * download result is handled. Download state changes go through updateDownloadProgress, which
 * finds the row by uniqueId and pushes the updated row to the UI handler.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.common.utils.AttachmentStatus
import com.zoho.desk.asap.common.utils.ZDPAttachmentListData
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class ZDPortalAttachmentsBridge(
    c: Context,
    var attachmentsList: List<ASAPAttachment>?,
    var id1: String,
    var id2: String?,
    var attachType: Int,
    var onNoAttachments: (() -> Unit)
) :
    ZDPortalListBinder(c) {

    /**
     * Overwritten on every action in doPerform and read after navigation, so it holds only the
     * most recent tap.
     */
    private var selectedAttachment: ZDPortalAttachmentData? = null
    private fun updateDownloadProgress(attachmentStatus: AttachmentStatus, attachmentId: String) {
        // Rows are matched by comparing uniqueId with the attachment id; if no row matches, the
        // status change is dropped without error.
        currentListData.firstOrNull { it.uniqueId == attachmentId }?.let {
            (it.data as ZDPAttachmentListData).attachmentStatus = attachmentStatus
            uiHandler?.updateData(it)
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The total passed is the size of attachmentsList, or 0 when that list is null.
        return attachmentUtil.bindAttachments(
            data,
            items,
            attachmentsList?.size ?: 0
        )
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // Both casts assume a content pattern row that carries ZDPAttachmentListData; any other
        // payload throws ClassCastException.
        val attachmentData = (data as ZPlatformContentPatternData).data as ZDPAttachmentListData
        selectedAttachment = attachmentData.attachmentData
        if (actionKey == "onAttachmentClick") {
            navHandler?.startNavigation(
                ZPlatformNavigationData()
                    .add()
                    .setNavigationKey("asapAttachmentPreviewBaseScreen")
                    .passData(getBundle(actionKey)).build()
            )
        } else if (actionKey == "zpAttachmentDownload") {
            selectedAttachment?.let { attachData ->
                attachData.attachment?.let {
                    navHandler?.startNavigation(
                        ZPlatformNavigationData()
                            .setRequestKey(actionKey)
                            .setNavigationKey("startDocumentWriter")
                            .setDocumentWriterData(
                                it.name,
                                deskCommonUtil.getAttachmentType(it.name)
                                    ?: "document/*"
                            )
                            .build()
                    )
                }
            }
        }

    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        // The preview receives the whole current list, serialized, plus the tapped attachment's
        // position; without a selection the position key is left out.
        if (actionKey == "onAttachmentClick") {
            bundle.putString(
                "attachmentPreviewData",
                attachmentUtil.parseAttachmentsFromPatternData(currentListData)
            )
            selectedAttachment?.let {
                bundle.putInt("selectedAttachment", it.attachPos)
            }
        }
        return bundle
    }

    override fun getZPlatformListData(
        onListSuccess: (resultArray: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (uiType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        // Rows are built only while the list is empty, so later calls return the same rows with
        // their download status kept; search and isLoadMore have no effect.
        if (currentListData.isEmpty()) {
            currentListData = attachmentUtil.getAttachmentsData(
                attachmentsList,
                id1,
                id2,
                attachType,
                true
            )

        }
        onListSuccess.invoke(currentListData)
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: (() -> Unit),
        onFail: ((errorType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit),
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        // Success is reported right after the base setup, since the data is already in memory and
        // nothing loads asynchronously.
        onSuccess()
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    fun markAsDownloaded(){
        // Every row is marked downloaded, and the UI is refreshed once per row.
        currentListData.forEach {
            (it.data as ZDPAttachmentListData).attachmentStatus = AttachmentStatus.DOWNLOADED
            uiHandler?.refresh()
        }
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        if (requestKey == "zpAttachmentDownload") {
            // Continues only when the document writer returned a result intent; otherwise no row
            // status changes.
            val resultIntent = data?.get("ZPlatformResultIntent") as Intent?
            resultIntent?.let { intent ->
                selectedAttachment?.let { attachData ->
                    updateDownloadProgress(
                        AttachmentStatus.DOWNLOADING,
                        attachData.attachment.id
                    )
                    // The row shows DOWNLOADING first, then reverts to DOWNLOAD_NOT_STARTED on
                    // failure or moves to DOWNLOADED on success, after which the file is copied to
                    // the URI the writer returned.
                    attachmentUtil.checkAndDownloadFile(attachData, onFailed = {
                        updateDownloadProgress(
                            AttachmentStatus.DOWNLOAD_NOT_STARTED,
                            attachData.attachment.id
                        )
                    }, onDownloaded = {
                        updateDownloadProgress(
                            AttachmentStatus.DOWNLOADED,
                            attachData.attachment.id
                        )
                        // Copy the downloaded file into the location chosen by the document writer
                        intent.data?.let { uri ->
                            deskFileHandler.copyFile(
                                uri,
                                deskFileHandler.getFilePath(
                                    attachData.attachment.id,
                                    attachData.attachment.name
                                )
                            )
                        }
                    })
                }
            }
        }
    }

}
