/*
 * Turns portal attachments into view data for list rows and headers, picks a file-type icon and a
 * remote image URL for each, and downloads attachment content into local storage. The numeric
 * attachment type from 1 to 6 chooses both the API call in downloadFile and the URL path in
 * getAttachmentImgURL, so the two mappings must change together. Every download goes through
 * checkAndDownloadFile, which skips the network when the file already exists locally. downloadAll
 * runs one such check per item under a dispatcher group, then hands the paths it gathered in
 * filesArray to DownloadAllJob on the IO dispatcher.
 */
package com.zoho.desk.asap.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.databinders.AttachmentUtils
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from getInstance, which keeps the Context of
 * its first caller.
 */
class ZDPAttachmentUtil private constructor(private val context: Context) {

    private val deskCommonUtil = DeskCommonUtil.getInstance()
    /**
     * Resolves the local paths used for existence checks, for writing downloaded streams and for
     * the list that downloadAll builds.
     */
    val deskFileHandler = DeskFileHandler2(context)

    /**
     * A null exception, or any error code other than 101, shows the general server-error message.
     */
    private fun showToastForDownload(exception: ZDPortalException?) {
        var messageResId = R.string.DeskPortal_Errormsg_server_error_general

        // 101 is the no-network error code
        when (exception?.errorCode) {
            101 -> messageResId = R.string.DeskPortal_errormsg_no_network_connection_toast
        }

        Toast.makeText(context, deskCommonUtil.getString(context, messageResId), Toast.LENGTH_SHORT).show()

    }

    /**
     * Binds the attachments header: the attach icon, the title and the download-all label; views
     * with any other key are left as they are.
     */
    fun bindAttachmentHolder(
        items: ArrayList<ZPlatformViewData>,
        attachmentSize: Int?
    ) {
        for (viewData in items) {
            when (viewData.key) {
                "zpAttachmentIcon" -> viewData.setImageData(
                    placeHolderIcon = deskCommonUtil.getDrawable(
                        context,
                        R.drawable.zdp_ic_action_attach
                    )
                )
                "zpAttachmentTitle" -> viewData.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_attachments))
                "zpAttachmentDownloadLabel" -> {
                    // The label needs more than one attachment and downloads enabled: a null size
                    // or 1 hides it, and a size of 3 with downloads disabled also hides it.
                    attachmentSize?.takeIf { it > 1 }?.let {
                        viewData.setHide(!deskCommonUtil.isAttachmentDownloadEnabled())
                        viewData.setData(
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Label_download_all
                            )
                        )
                    } ?: viewData.setHide(true)
                }
            }
        }
    }

    /**
     * Fills one attachment row from its pattern data; if the data is not a ZDPAttachmentListData
     * or has no attachment, the items come back untouched.
     */
    fun bindAttachments(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>,size: Int? = null) : ArrayList<ZPlatformViewData> {
        val attachmentListData = data.getData() as? ZDPAttachmentListData
        val attachment = attachmentListData?.attachmentData?.attachment

        attachment?.let {
            for (viewData in items) {
                when (viewData.key) {
                    "zpAttachmentImage" , "attachmentFileTypeImage" ,"attachmentImage" -> {
                        val drawable : Drawable ?
                        val imgURL : String?
                        if (deskCommonUtil.isImg(it.name)) {
                            val resourceId = getAttachmentResource(it.name)
                            val url = getAttachmentImgURL(attachmentListData?.attachmentData)
                            // An empty URL, which getAttachmentImgURL returns for an unknown type,
                            // becomes null so that only the placeholder is shown.
                            imgURL = url.takeIf { url.isNotEmpty() }
                            drawable = deskCommonUtil.getDrawable(context, resourceId)
                        } else {
                            imgURL = null
                            val resourceId = getAttachmentResource(it.name)
                            drawable = deskCommonUtil.getDrawable(context, resourceId)
                        }
                        viewData.setImageData(placeHolderIcon = drawable, photoURL = imgURL)
                    }

                    "zpAttachmentTitle","attachmentName" -> viewData.setData(it.name)
                    "zpAttachmentSize","attachmentSize" -> viewData.setData(DeskCommonUtil.readableFileSize(it.size.toLong()))

                    "zpCountHolder" -> viewData.setHide(false)
                    "zpCountLabel" -> {
                        // Shows "+N" for the attachments beyond the first four
                        viewData.setData(size?.takeIf { it > 4 }?.let { count -> "+${count - 4}" })
                    }

                    "zpAttachmentDownloadIcon","zpdownloadicon" -> {
                        // Shown only when downloads are enabled and the status is
                        // DOWNLOAD_NOT_STARTED; a missing status hides it.
                        viewData.setHide(
                            !(
                                    DeskCommonUtil.getInstance().isAttachmentDownloadEnabled() &&
                                            attachmentListData?.attachmentStatus == AttachmentStatus.DOWNLOAD_NOT_STARTED
                                    )
                        )
                        viewData.setImageData(
                            placeHolderIcon = deskCommonUtil.getDrawable(
                                context,
                                R.drawable.zdp_ic_action_download
                            )
                        )
                    }

                    "zpTickIcon" -> {
                        // The download icon, tick and progress view each match a different status,
                        // so at most one of the three is visible for a row.
                        viewData.setHide(
                            when (attachmentListData?.attachmentStatus) {
                                AttachmentStatus.DOWNLOADED -> false
                                else -> true
                            }
                        )
                        viewData.setImageData(
                            placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_select)
                        )
                    }

                    "zpProgressView" -> viewData.setHide(
                        when (attachmentListData?.attachmentStatus) {
                            AttachmentStatus.DOWNLOADING -> false
                            else -> true
                        }
                    )
                }
            }
        }
        return items
    }

    /**
     * Wraps each attachment with the shared ids and type; attachPos is its index in this list, and
     * that index is what onDownloaded reports back later. A null list gives an empty result.
     */
    fun getAttachmentsData(attachments: List<ASAPAttachment>?, id1: String, id2: String?, attachType: Int, showNum: Boolean? = false, pattenKey : String? = null): ArrayList<ZPlatformContentPatternData> {
        val result = arrayListOf<ZPlatformContentPatternData>()
        attachments?.forEachIndexed { index, asapAttachment ->
            val zDPortalAttachmentData = ZDPortalAttachmentData().apply {
                attachment = asapAttachment
                attachId = id1
                attachId2 = id2
                attachPos = index
                type = attachType
            }

            if (pattenKey == null) {
                deskCommonUtil.isImg(asapAttachment.name)
            }

            // The attachment id becomes the row's unique id, and the pattern key may be null.
            result.add(
                ZPlatformContentPatternData(
                    uniqueId = asapAttachment.id,
                    data = ZDPAttachmentListData(zDPortalAttachmentData),
                    patternKey = pattenKey
                )
            )
        }
        return result
    }

    /**
     * Downloads every item that is not yet stored locally, then starts DownloadAllJob for the
     * target Uri; onFail runs at most once, however many items fail.
     */
    fun downloadAll(
        dataList: ArrayList<ZDPortalAttachmentData>,
        fileUri: Uri,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        val suspendedCoroutines = ASAPDispatcherGroup()
        // True until the first failure is handled; the first failure shows one toast and calls
        // onFail, and any later failure does nothing more.
        var isErrorPerformed = true
        // Cleared first so that the list holds only this batch's paths, one per item in input
        // order.
        filesArray.clear()
        dataList.forEach {
            filesArray.add(
                deskFileHandler.getAttachmentFilePath(
                    attachId = AttachmentUtils.getAttachmentId(it, "it.attachment.id"),
                    attachName = it.attachment.name
                )
            )
            // Entered before the check starts, because an item whose file already exists calls
            // onDownloaded, and so leave, before checkAndDownloadFile returns.
            suspendedCoroutines.enter()
            // The per-item toast is turned off so that the shared failure handler above shows a
            // single toast for the whole batch.
            checkAndDownloadFile(
                data = it, toastOnError = false, onFailed = { error ->
                if (isErrorPerformed) {
                    showToastForDownload(error)
                    isErrorPerformed = false
                    onFail.invoke()
                }
            }, onDownloaded = {
                suspendedCoroutines.leave()
            })
        }
        // The block passed to notify launches DownloadAllJob on the IO dispatcher with this
        // instance, the target Uri and onSuccess.
        suspendedCoroutines.notify {
            CoroutineScope(Dispatchers.IO).launch(block = DownloadAllJob(this@ZDPAttachmentUtil, fileUri, onSuccess))
        }
    }


    /**
     * Rebuilt by each downloadAll call and shared across calls on the single instance.
     */
    val filesArray = arrayListOf<String>()


    /**
     * Requests the attachment through the API that matches data.type and writes the returned
     * stream to the download path. A type outside 1 to 6 sends no request, so neither callback
     * ever runs.
     */
    fun downloadFile(
        data: ZDPortalAttachmentData,
        onFailed: (zPortalError: ZDPortalException) -> Unit = {},
        onDownloaded: (zPosition: Int) -> Unit
    ) {
        val downloadCallback = object : ZDPortalCallback.DownloadAttachmentCallback {
            override fun onAttachmentDownloaded(inputStream: InputStream) {
                this@ZDPAttachmentUtil.deskFileHandler.writeFile(
                    filePath = this@ZDPAttachmentUtil.deskFileHandler.getDownloadFilePath(
                        attachId = AttachmentUtils.getAttachmentId(
                            data,
                            "data.attachment.id"
                        ), attachName = data.attachment.name
                    ),
                    inputStream = inputStream
                )
                // Called only after writeFile returns, so a caller that checks for the file next
                // will find it in place.
                onDownloaded.invoke(data.attachPos)
            }

            override fun onException(exception: ZDPortalException) {
                onFailed.invoke(exception)
            }
        }

        // Type 1 is a KB article, 2 a community topic, 3 a topic comment, 4 a ticket thread, 5 a
        // ticket comment and 6 a ticket; types 2 and 6 need no second id.
        when (data.type) {

            4 ->
                ZDPortalTicketsAPI.downloadTicketThreadAttachment(
                    downloadCallback,
                    data.attachId,
                    data.attachId2,
                    data.attachment.id,
                    null
                )

            5 ->
                ZDPortalTicketsAPI.downloadTicketCommentAttachment(
                    downloadCallback,
                    data.attachId,
                    data.attachId2,
                    data.attachment.id,
                    null
                )

            6 -> ZDPortalTicketsAPI.downloadTicketAttachment(
                downloadCallback,
                data.attachId,
                data.attachment.id,
                null
            )

            1 ->
                ZDPortalKBAPI.downloadArticleAttachment(
                    downloadCallback,
                    data.attachId,
                    data.attachId2,
                    data.attachment.id,
                    null
                )

            3 ->
                ZDPortalCommunityAPI.downloadTopicCommentAttachment(
                    downloadCallback,
                    data.attachId,
                    data.attachId2,
                    data.attachment.id,
                    null
                )

            2 -> ZDPortalCommunityAPI.downloadTopicAttachment(
                downloadCallback,
                data.attachId, data.attachment.id,
                null
            )
        }
    }

    /**
     * Returns a File handle in the handler's directory without creating the file itself.
     */
    fun createTempImage(): File {
        // The day pattern is a single d, so days below 10 are not zero-padded and the names differ
        // in length across the month.
        val timeStamp = SimpleDateFormat("yyyyMMd_HHmmss").format(Date())
        val imageFileName = "JPEG_${timeStamp}.jpg"
        val storageDir = deskFileHandler.getDirectoryPath()
        // mkdir creates only the last directory level, and its result is not checked.
        if (!File(deskFileHandler.getDirectoryPath()).exists()) {
            File(deskFileHandler.getDirectoryPath()).mkdir()
        }
        return File(storageDir, imageFileName)
    }

    /**
     * Maps a file name to a type icon by its extension in lower case; for example "Report.PDF"
     * maps to the pdf icon, and any unlisted extension maps to the unknown icon.
     */
    fun getAttachmentResource(fileName: String): Int {
        if (TextUtils.isEmpty(fileName)) {
            return R.drawable.zdp_ic_attachment_type_unknown
        }
        // With no dot, lastIndexOf returns -1 and substring(0) takes the whole name, so a name
        // that is just "pdf" still maps to the pdf icon.
        return when (fileName.substring(fileName.lastIndexOf('.') + 1)?.lowercase(Locale.getDefault())) {
            "ai" -> R.drawable.zdp_ic_attachment_type_ai
            "doc", "docx" -> R.drawable.zdp_ic_attachment_type_doc
            "txt", "rtf", "sgml", "swf" -> R.drawable.zdp_ic_attachment_type_txt
            "ppt", "pptx" -> R.drawable.zdp_ic_attachment_type_ppt
            "pdf" -> R.drawable.zdp_ic_attachment_type_pdf
            "bmp", "webp" -> R.drawable.zdp_ic_attachment_type_bmp
            "jpeg", "jpg", "exif", "ico", "png" ,"img" -> R.drawable.zdp_ic_attachment_type_jpg
            "tif", "tiff" -> R.drawable.zdp_ic_attachment_type_tif
            "gif" -> R.drawable.zdp_ic_attachment_type_gif
            "psd" -> R.drawable.zdp_ic_attachment_type_psd
            "dwg" -> R.drawable.zdp_ic_attachment_type_dwg
            "aac", "amr", "wav", "aiff",
            "m4v", "wma", "mp3", "ogg", "au" -> R.drawable.zdp_ic_attachment_type_mp3

            "mp4", "wmv", "mpg", "webm", "mkv", "mpeg", "mov","3gp", "aaf", "m4p"  -> R.drawable.zdp_ic_attachment_type_mp4

            "avi" -> R.drawable.zdp_ic_attachment_type_avi
            "fla", "odp" -> R.drawable.zdp_ic_attachment_type_fla
            "exe" -> R.drawable.zdp_ic_attachment_type_exe
            "svg" -> R.drawable.zdp_ic_attachment_type_svg
            "xls", "xlsx", "csv", "ods", "sxc" -> R.drawable.zdp_ic_attachment_type_xls
            "rar", "zip", "raw" -> R.drawable.zdp_ic_attachment_type_rar
            "c", "java", "jsp", "xml", "php" -> R.drawable.zdp_ic_attachment_type_xml
            "json","js" -> R.drawable.zdp_ic_attachment_type_json
            "html" ->  R.drawable.zdp_ic_attachment_type_html
            "css" ->  R.drawable.zdp_ic_attachment_type_css
            else -> R.drawable.zdp_ic_attachment_type_unknown
        }
    }

    /**
     * Builds the content URL on the portal domain with paths that mirror the type mapping in
     * downloadFile. Null data or an unknown type gives an empty string.
     */
    fun getAttachmentImgURL(attachmentData: ZDPortalAttachmentData?): String {
        var imgURL = "${ZohoDeskAPIImpl.getDomainFromResponse(context)}portal/api/"
        return attachmentData?.let {
            val attachment = it.attachment
            when (it.type) {

                // For example type 4 with attachId T, attachId2 H and attachment id A gives
                // "tickets/T/threads/H/attachments/A/content" after the api prefix.
                4 ->
                    imgURL =
                        "${imgURL}tickets/${it.attachId}/threads/${it.attachId2}/attachments/${attachment.id}/content"

                5 ->
                    imgURL =
                        "${imgURL}tickets/${it.attachId}/comments/${it.attachId2}/attachments/${attachment.id}/content"

                6 ->
                    imgURL =
                        "${imgURL}tickets/${it.attachId}/attachments/${attachment.id}/content"

                // For KB articles the second id is placed in the locale segment of the path.
                1 ->
                    imgURL =
                        "${imgURL}kbArticles/${it.attachId}/locale/${it.attachId2}/attachments/${attachment.id}/content"

                3 ->
                    imgURL =
                        "${imgURL}communityTopics/${it.attachId}/comments/${it.attachId2}/attachments/${attachment.id}/content"

                2 ->
                    imgURL =
                        "${imgURL}communityTopics/${it.attachId}/attachments/${attachment.id}/content"

                else -> imgURL = ""
            }
            imgURL

        } ?: ""
    }

    /**
     * Reports success at once, with attachPos, when the file already exists locally; otherwise it
     * downloads it. Failures always reach onFailed, and a toast appears only when toastOnError is
     * true.
     */
    fun checkAndDownloadFile(
        data: ZDPortalAttachmentData,
        toastOnError: Boolean = true,
        onFailed: (zPortalError: ZDPortalException) -> Unit = {},
        onDownloaded: (zPosition: Int) -> Unit
    ) {
        if (deskFileHandler.isFileExists(
                attachId = AttachmentUtils.getAttachmentId(
                    data,
                    "data.attachment.id"
                ), attachName = data.attachment.name
            )
        ) {
            onDownloaded.invoke(data.attachPos)
        } else {
            // The wrapper adds the optional toast in front of the caller's failure callback, while
            // success is passed straight through.
            downloadFile(data, onFailed = { it ->
                if (toastOnError) {
                    showToastForDownload(it)
                }
                onFailed.invoke(it)
            }, onDownloaded = onDownloaded)
        }

    }

    /**
     * Stores the attachment's ids, type, serialized list and position under fixed keys; null data
     * leaves the bundle unchanged.
     */
    fun checkAndAddToBundle(bundle: Bundle, attachmentData: ZDPortalAttachmentData?) {
        attachmentData?.let {
            bundle.putString("attachId", it.attachId)
            bundle.putString("attachId2", it.attachId2)
            bundle.putInt("attachType", it.type)
            bundle.putString("attachmentsList", it.attachmentsData)
            bundle.putInt("attachmentPos", it.attachPos)
        }
    }

    fun parseAttachmentsFromPatternData(data: ArrayList<ZPlatformContentPatternData>):String{
        // Skips rows whose data is not a ZDPAttachmentListData or has no attachment data, then
        // serializes the rest with Gson as one JSON array.
        return data.mapNotNull { (it.getData() as? ZDPAttachmentListData)?.attachmentData  }.let { Gson().toJson(it) }
    }

    companion object {
        const val DEFAULT_FILE_WRITER_TYPE = "document/*"
        val FILE_AUTHORITY = ".asap_provider"
        private var sharedInstance: ZDPAttachmentUtil? = null

        /**
         * Lazily creates the single instance; the Context passed to later calls is ignored.
         */
        fun getInstance(c: Context): ZDPAttachmentUtil {
            if (sharedInstance == null) {
                sharedInstance = ZDPAttachmentUtil(c)
            }
            return sharedInstance!!
        }
    }
}
