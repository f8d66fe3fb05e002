/*
 * Runs a swipeable preview of a list of attachments, read as JSON from the launch bundle together
 * with the index to open first. Each attachment becomes one pager page, using an image or a
 * document screen, and the top bar title and download icon follow the visible page. A download
 * goes through openAttachment, which asks the platform for a document writer target. The answer
 * arrives in onResultData, which either copies a stored file to the chosen Uri or starts a
 * download whose outcome is posted back per attachment id with setResult. downloadingPositions
 * holds the pages with a fetch in flight, and the download icon is hidden for those pages.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.util.ZohoDeskUtil
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

@Suppress("UNCHECKED_CAST")
class AttachmentPreviewBinder(c: Context) : ZDPortalDetailsBinder(c) {

    /**
     * Index into previewData of the page on screen. It starts from the "selectedAttachment" bundle
     * value, where Bundle.getInt gives 0 when the key is absent, and onPageSelected keeps it
     * current.
     */
    private var selectedAttachmentPosition: Int = 0
    private var titleView: ZPlatformViewData? = null
    /**
     * Set only when bindTopNavigation meets "zpdownloadicon". updateDownloadIcon checks
     * isInitialized, so calls made before that do nothing.
     */
    private lateinit var downloadIconView: ZPlatformViewData
    /**
     * Stays empty until initialize parses the JSON. Page positions, titles and downloads all index
     * into this list.
     */
    private var previewData = arrayListOf<ZDPortalAttachmentData>()
    /**
     * Holds page indexes, not attachment ids. remove on this Int list removes one matching value,
     * not the element at that index.
     */
    private val downloadingPositions = arrayListOf<Int>()

    override fun initialize(
        data: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(data, onSuccess, onFail, detailUIHandler, navigationHandler)
        data?.let { bundle ->
            selectedAttachmentPosition = bundle.getInt("selectedAttachment")
        }
        data?.let {
            it.getString("attachmentPreviewData")?.let { jsonData ->
                val type = object : TypeToken<ArrayList<ZDPortalAttachmentData>>() {}.type
                // If the key is missing, previewData stays as the empty list.
                previewData = Gson().fromJson(jsonData, type)
            }
        }
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        onSuccess()
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData?) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // The start index travels as header data. bindItems then hands it unchanged to the
        // "attachmentPreviewControllers" view.
        onHeaderSuccess(ZPlatformContentPatternData("selectedAttachment", selectedAttachmentPosition))
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): (ArrayList<ZPlatformViewData>) {
        items.forEach {
            when (it.key) {
                "zpback" -> {
                    it.setImageData(
                        placeHolderIcon = ContextCompat.getDrawable(context, R.drawable.zdp_ic_arrow_back)
                    )
                }

                "zpscreentitle" -> {
                    // Kept so that onPageSelected can replace the title with the visible
                    // attachment's name.
                    titleView = it
                }

                "zpdownloadicon" -> {
                    // Hidden when downloads are turned off. updateDownloadIcon also skips its work
                    // in that case, so the icon stays hidden.
                    it.setHide(!DeskCommonUtil.getInstance().isAttachmentDownloadEnabled())
                    it.setImageData(
                        placeHolderIcon = ContextCompat.getDrawable(context, R.drawable.zdp_ic_action_download)
                    )
                    downloadIconView = it
                }
            }
        }

        return items
    }

    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): (ArrayList<ZPlatformViewData>) {
        items.find {
            it.key == "attachmentPreviewControllers"
        }?.setData(rawData = data.data)
        return items
    }

    override fun getZPlatformViewPagerData(recordId: String, fieldName: String): ArrayList<ZPlatformPageContentPatternData> {
        val items = arrayListOf<ZPlatformPageContentPatternData>()
        // Pages are built in list order, so a pager position equals the previewData index. isImg
        // on the file name picks the image screen, and anything else gets the document screen.
        previewData.forEach { attachment ->
            items.add(
                ZPlatformPageContentPatternData(attachment.attachment.id, if (deskCommonUtil.isImg(attachment.attachment.name)) { "asapImagePreviewScreen" } else {
                    "asapDocumentPreviewScreen"
                }).apply {
                    this.data = Bundle().apply {
                        // Each page receives its own attachment as JSON under "previewAttachment".
                        putString("previewAttachment", Gson().toJson(attachment))
                    }
                }
            )
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        if (actionKey == "zpDownload") {
            // false marks a first attempt, so openAttachment may flag the page as downloading.
            openAttachment(false)
        }
    }

    override fun onPageSelected(recordId: String, fieldName: String, position: Int) {
        super.onPageSelected(recordId, fieldName, position)
        // Must be set before updateDownloadIcon, which compares the pending pages against it.
        selectedAttachmentPosition = position
        // position must lie within previewData, or the lookup throws.
        val recordName = previewData[position].attachment.name
        titleView?.setData(recordName)?.let { updatedItem ->
            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, updatedItem)
        }
        updateDownloadIcon()
    }

    private fun openAttachment(isRetry: Boolean) {
        val attachmentData = previewData[selectedAttachmentPosition]
        // Offline and not stored locally: report the failure instead of opening the writer
        if (!ZohoDeskUtil.isConnectedToNetwork(context) && !deskFileHandler.isAttachmentDownloaded(attachmentData.attachment.id, attachmentData.attachment.name)) {
            // Only a first attempt marks the page. A retry follows a failure that already marked
            // it, so adding it again would leave a duplicate entry.
            if (!isRetry) {
                downloadingPositions.add(selectedAttachmentPosition)
                updateDownloadIcon()
            }
            navHandler?.setResult(attachmentData.attachment.id, Bundle().apply {
                putString("attachmentStatus", "downloadFailed")
                // The error carries code 101 and is keyed by attachment id, so the matching page
                // can show the failure.
                putString("errorData", gson.toJson(ZDPortalException(101, "No Network connection")))
            })
            return
        }
        if (isRetry) {
            // A retry that gets past the offline check clears the mark left by the failed attempt.
            downloadingPositions.remove(selectedAttachmentPosition)
            updateDownloadIcon()
        }
        val attachment = attachmentData.attachment
        // The "zpDownload" request key routes the writer's reply back into the first branch of
        // onResultData.
        navHandler?.startNavigation(ZPlatformNavigationData.invoke().setRequestKey("zpDownload").setNavigationKey("startDocumentWriter").passOn().add()
                .setDocumentWriterData(attachment.name, deskCommonUtil.getAttachmentType(attachment.name)).build())
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        // This check and the attachment-id lookup below are both evaluated, not else-linked. A
        // writer reply is handled here and a page result below.
        if (requestKey == "zpDownload") {
            (data?.get("ZPlatformResultIntent") as Intent?)?.let { intent ->
                val uri = intent.data
                val attachmentData = previewData[selectedAttachmentPosition]
                // With a stored copy, the file is copied straight to the chosen Uri. Otherwise the
                // page is told "downloading", and the Uri is passed on so the success callback can
                // do the copy.
                if (deskFileHandler.isAttachmentDownloaded(attachmentData.attachment.id, attachmentData.attachment.name)) {
                    if (uri != null) {
                        deskFileHandler.copyToUri(uri, deskFileHandler.getAttachmentFile(attachmentData.attachment.id, attachmentData.attachment.name))
                    }
                } else {
                    navHandler?.setResult(attachmentData.attachment.id, Bundle().apply {
                        putString("attachmentStatus", "downloading")
                    })
                    downloadAttachment(attachmentData, uri, false)
                }
            }
        }
        previewData.find {
            it.attachment.id == requestKey
        }?.let { attachmentData ->
            if (data?.getBoolean("isRetry") == true) {
                if (data.getBoolean("isPreviewAction")) {
                    downloadAttachment(attachmentData, null, true)
                } else {
                    openAttachment(true)
                }
            } else {
                downloadAttachment(attachmentData, null, false)
            }
        }
    }

    private fun downloadAttachment(attachmentData: ZDPortalAttachmentData, uri: Uri?, isPreviewAction: Boolean) {
        // Captured up front so the success callback clears the same index even if the user has
        // paged away meanwhile.
        val position = previewData.indexOf(attachmentData)
        if (!isPreviewAction) {
            downloadingPositions.add(position)
            updateDownloadIcon()
        }
        // The first lambda handles failure and reports the error. The second handles success.
        attachmentUtil.downloadFile(attachmentData,
            {
                navHandler?.setResult(attachmentData.attachment.id, Bundle().apply {
                    putString("attachmentStatus", "downloadFailed")
                    putString("errorData", gson.toJson(it))
                })
            },
            {
                // Removes the same page index that was added when the download started.
                downloadingPositions.remove(position)
                updateDownloadIcon()
                navHandler?.setResult(attachmentData.attachment.id, Bundle().apply {
                    putString("attachmentStatus", "downloaded")
                })
                // uri is non-null only on the writer path from onResultData. Preview and retry
                // downloads only store the file.
                uri?.let {
                    deskFileHandler.copyToUri(it, deskFileHandler.getAttachmentFile(attachmentData.attachment.id, attachmentData.attachment.name))
                }
            })
    }

    private fun updateDownloadIcon() {
        if (::downloadIconView.isInitialized && DeskCommonUtil.getInstance().isAttachmentDownloadEnabled()) {
            // Example: with downloadingPositions [2], the icon is hidden on page 2 and shown on
            // page 1.
            downloadIconView.setHide(downloadingPositions.isNotEmpty() && downloadingPositions.contains(selectedAttachmentPosition))
            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, downloadIconView)
        }
    }

}
