/*
 * Provides a base for edit-list form screens that collect attachments, upload them through the
 * overridable uploadToServer hook, and send the form only when no upload is in flight. Attachments
 * arrive as "ResultAttachments" results and are tracked in uploadedAttachment by local id. When
 * only a content uri is given, the content is first copied into app storage, and each upload is
 * counted in pendingCount until its callback returns. Progress and failures go back to the
 * navigation handler as "uploadAttachmentStatus" results, and the top-bar count view is refreshed
 * on each change. initialize must run first, because it wires the UI and navigation handlers;
 * until then the null-safe calls on them do nothing.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.Attachment
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.DeskFileHandler2
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.ZPlatformEditListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.net.URLConnection

abstract class ZDPortalEditListBinder (
    c : Context) :
    ZPlatformEditListDataBridge {

    val context : Context = c

    /**
     * Set to "onSendClick" only by setResultAndFinishForm. Once it is set, onBackPressed skips
     * both the alert and the attachment cleanup, so a submitted form keeps its server attachments.
     */
    private var sendAction = ""

    var screenTitle : String = ""

    var gson = Gson()

    var navHandler : ZPlatformOnNavigationHandler? = null

    var uiHandler : ZPlatformOnEditListUIHandler? = null

    var errorViewMap : HashMap<String,ZPlatformViewData> = HashMap()

    var errorViewHolderMap : HashMap<String,ZPlatformViewData> = HashMap()

    /**
     * The request key this screen answers with in setResultAndFinishForm. initialize reads it from
     * the "reqKey" argument; it stays empty when the argument is absent.
     */
    var reqKey = ""

    /**
     * Every attachment shown on the form, keyed by local id, including ones still uploading; its
     * size is what the count view shows. Entries loaded by setAttachments have id equal to
     * responseId, while ones uploaded here get the server id in responseId.
     */
    var uploadedAttachment: HashMap<String, Attachment> = HashMap()

    /**
     * Server ids of attachments that were already on the server (id equal to responseId) and that
     * the user removed. They are collected here rather than deleted from the server at once.
     */
    val toDelete = ArrayList<String>()

    val deskFileHandler: DeskFileHandler2 = DeskFileHandler2(context)

    var isdataloading = false

    var isErrorShowing = false

    /**
     * Set by bindTopNavigation when it binds the "zpattachmentcount" item. Until then,
     * updateAttachmentCount does nothing.
     */
    var attachmentCountView: ZPlatformViewData? = null

    /**
     * Uploads started but not yet answered. It is raised before uploadToServer and lowered in
     * either callback. While it is above zero, checkAttachmentsAndSend refuses to send.
     */
    var pendingCount = 0

    var attachmentCount = 0

    var addBtnMsg : Int = -1

    var isSaveAsDraft = false

    /**
     * Set once the user confirms the back-press alert, so the next pass through onBackPressed
     * skips the alert.
     */
    var canNavigateToPreviousBinder = false

    /**
     * When false, bindTopNavigation hides the "zpattachmentholder" item.
     */
    var hasAttachPerm = true

    val zdpCommonUtil = ZDPCommonUtil.getInstance(context)

    val deskCommonUtil = DeskCommonUtil.getInstance()

    val attachmentUtil = ZDPAttachmentUtil.getInstance(context)

    val prefUtil = ZohoDeskPrefUtil.getInstance(context)

    open fun showLoader() {
        uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load,true,"TintedLoaderWithBG")
    }
    open fun hideLoader() {
        uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load,false,"TintedLoaderWithBG")
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler?,
        navigationHandler: ZPlatformOnNavigationHandler?,
    ) {

        serverErrorMsg =
            deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_server_error_general)

        serverErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_server_error_desc)

        uiHandler = editListUIHandler
        navHandler = navigationHandler

        arguments?.getString("reqKey")?.let {
            reqKey = it
        }
       // This subscription is how new and removed attachments reach the binder: the picker's
       // results then arrive in onResultData under "ResultAttachments".
       navHandler?.subscribeForResult("ResultAttachments")
    }

    open fun retryAction(){}

    /**
     * Example: with two uploads in flight, pendingCount is 2, so a send tap only shows the toast.
     * After both callbacks it is back to 0 and sendAction runs.
     */
    fun checkAttachmentsAndSend() {
        if (pendingCount == 0) {
            sendAction()
        } else {
            uiHandler?.showToast(
                deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Toastmsg_yet_to_upload_attachments
                )
            )
        }
    }


    /**
     * Empty hook that runs only once pendingCount is zero.
     */
    open fun sendAction() {

    }

    /**
     * The error text travels under the "currentModule" key and is null for plain progress.
     * isProgress true marks an update that carries only progress or completion.
     */
    fun setProgress(attachment: Attachment, exception: String? = null, isProgress: Boolean = false) {
        val bundle = Bundle()
        bundle.putString("currentModule", exception)
        bundle.putBoolean("isUpdateProgressOnly", isProgress)
        bundle.putParcelable("attachData", attachment)
        navHandler?.setResult("uploadAttachmentStatus", bundle)
    }

    /**
     * The attachment is registered first, so the count includes it while it uploads; items already
     * uploaded are only registered. A local path in url is used directly. Otherwise the content
     * uri is copied into the "zoho_desk_asap_attachments" folder so the upload has a File. A
     * missing uri or a failed open leaves file null, and the upload still starts.
     */
    private fun uploadAttachmentAndUpdateCount(attachment: Attachment?) {
        attachment?.also {
            uploadedAttachment[it.id] = it
            if (!it.isUploaded) {
                var file: File? = null
                if (it.url.isNotEmpty()) {
                    file = File(it.url)
                } else {
                    it.uri?.let { uri ->
                        try {
                            context.contentResolver.openInputStream(uri)
                                ?.let { inputStream ->

                                    val outputDir = File(
                                        context.filesDir,
                                        "zoho_desk_asap_attachments"
                                    )
                                    // A null result means the name does not resolve inside the
                                    // folder. The stream is then closed and no file is attached.
                                    val tempFile = attachmentTempFile(outputDir, it.name)
                                    if (tempFile != null) {
                                        try {
                                            if (!outputDir.exists()) {
                                                outputDir.mkdir()
                                            }
                                            inputStream.use { input ->
                                                tempFile.createNewFile()
                                                URLConnection.guessContentTypeFromStream(input)
                                                val outputStream = FileOutputStream(tempFile)
                                                outputStream.use { output ->
                                                    input.copyTo(output)
                                                    output.flush()
                                                }
                                            }

                                        } catch (e: Exception) {
                                            // A failed copy still hands the target path to the upload
                                        }

                                        file = tempFile
                                    } else {
                                        inputStream.close()
                                    }

                                }
                        } catch (e: FileNotFoundException) {
                            // The uri could not be opened, so the upload gets no file
                        }
                    }

                }
                // Raised before the call, so a callback that runs inside uploadToServer already
                // finds the count raised.
                pendingCount++
                uploadToServer(object : ZDPortalCallback.UploadAttachmentCallback {
                    override fun onAttachmentUploaded(attachment: ASAPAttachmentUploadResponse?) {

                        if (attachment != null && attachment.id != null) {
                            // A missing entry means the user removed the attachment while it was
                            // uploading, so the server copy is deleted rather than recorded.
                            if (uploadedAttachment[it.id] == null) {
                                deleteAttachments(attachment.id!!)
                            } else {
                                val id = it.id
                                it.isUploaded = true
                                it.responseId = attachment.id
                                uploadedAttachment[id] = it
                            }
                        }
                        // Whatever the outcome, the working copy is removed through the file
                        // handler, using the last path segment of the attachment's name.
                        deskFileHandler.deleteFile(File(it.name).name)
                        pendingCount--
                        it.isUploaded = true
                        setProgress(it, isProgress = true)
                    }

                    override fun onException(rmsException: ZDPortalException?) {
                        handleErrorToast(rmsException)
                        pendingCount--
                        uploadedAttachment.remove(it.id)
                        deskFileHandler.deleteFile(File(it.name).name)
                        updateAttachmentCount()
                        it.isUploadFailed = true
                        setProgress(it, rmsException?.errorMsg)

                    }

                    override fun attachProgress(progress: Float) {
                        it.progress = progress
                        setProgress(it, isProgress = true)
                    }

                }, file, null)
            }
            updateAttachmentCount()
        }
    }

    /**
     * Empty hook. Subclasses perform the upload here and must answer through the callback, since
     * pendingCount drops only in its callbacks.
     */
    open fun uploadToServer(
        callback: ZDPortalCallback.UploadAttachmentCallback,
        file: File?,
        params: HashMap<String, String>?
    ) {
    }

    /**
     * Keeps only the last path segment of the name and accepts it only if its canonical parent is
     * the folder itself. Example: "docs/a.png" gives outputDir/a.png and is accepted. ".." gives
     * outputDir/.., whose canonical parent differs, so the result is null. A canonicalization
     * error also gives null.
     */
    private fun attachmentTempFile(outputDir: File, name: String): File? {
        val target = File(outputDir, File(name).name)
        return try {
            if (target.canonicalFile.parentFile == outputDir.canonicalFile) target else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Shows the number of tracked attachments, pending ones included, and hides the view at zero.
     * The change is then pushed to the top navigation bar.
     */
    private fun updateAttachmentCount() {
        attachmentCountView?.let {
            if (uploadedAttachment.size > 0) {
                it.hide = false
                it.setData(uploadedAttachment.size.toString())
            } else {
                it.hide = true
            }
            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, it)
        }

    }


    /**
     * Error code 101 switches to the no-network message. Any other code, or a null exception,
     * shows the general server error.
     */
    open fun handleErrorToast(rmsException: ZDPortalException?) {
        var errorMsg = serverErrorMsg
        if (rmsException?.errorCode == 101) {
            errorMsg = deskCommonUtil.getString(
                context,
                R.string.DeskPortal_errormsg_no_network_connection_toast
            )

        }
        uiHandler?.showToast(errorMsg)
    }

    /**
     * Both views are looked up by record id, and either may be missing. The message view receives
     * the text and the holder view toggles visibility, and each is pushed separately.
     */
    fun enableDisableError(recordId: String, errorMsg: String?, hideError: Boolean) {
        errorViewMap[recordId]?.let {
            it.setData(errorMsg)
            uiHandler?.updateListItemUI(recordId, it)
        }

        errorViewHolderMap[recordId]?.let {
            it.hide = hideError
            uiHandler?.updateListItemUI(recordId, it)
        }
    }

    /**
     * Declared after context and deskCommonUtil; property initializers run in declaration order,
     * and these ones read both.
     */
    var serverErrorMsg = deskCommonUtil.getString(
        context,
        R.string.DeskPortal_Errormsg_server_error_general
    )

    var serverErrorRes = R.string.DeskPortal_Errormsg_server_error_general

    var serverErrorDescRes  = deskCommonUtil.getString(
        context,
        R.string.DeskPortal_errormsg_server_error_desc
    )

    var noDataErrorRes = R.string.DeskPortal_Nodatamsg_general

    var noDataErrorImg = R.drawable.zdp_ic_no_data
    var noDataErrorImgDark = R.drawable.zdp_ic_no_data_night

    var noDataErrorDesc = ""


    /**
     * Picks the dark or light no-data image from the current theme. The server error title is
     * passed as a resource id, while its description and the no-data title are passed as strings.
     */
    override fun bindDataError(
        uiStateType: ZPlatformUIProtoConstants.ZPUIStateType,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
       return ZDPCommonUtil.getInstance(context).bindErrorData(uiStateType,items,serverErrorRes,serverErrorDescRes,
           deskCommonUtil.getString(context, noDataErrorRes),noDataErrorDesc= noDataErrorDesc,
           noDataImg = if(deskCommonUtil.isDarkTheme()) noDataErrorImgDark else noDataErrorImg)
    }

    override fun onCheckedChange(parentKey: String, checkBoxKey: String, isChecked: Boolean) {
        super.onCheckedChange(parentKey, checkBoxKey, isChecked)
    }

    /**
     * Returning Pair(true, null) marks the back press as handled, so the screen stays while the
     * alert is open. Without an alert, the subclass hook runs and attachments uploaded in this
     * session are deleted before the default handling.
     */
    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        if (sendAction != "onSendClick") {
           if (needToShowAlert() && !canNavigateToPreviousBinder){
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().passOn().add()
                        .setRequestKey("backPress")
                        .setNavigationKey("asapAlertDialogScreen")
                        .passData(getBundle("backPress"))
                        .build()
                )
               return Pair(true,null)
            }else {
                onBackKeyPressed()
               clearAttachments()
            }
        }
       return super.onBackPressed()
    }

    open fun onBackKeyPressed(){

    }

    /**
     * Only attachments uploaded in this session have an id different from their responseId, so
     * ones loaded by setAttachments stay on the server. The map is emptied in every case.
     */
    fun clearAttachments(){
        uploadedAttachment.values.forEach {
            if(it.id != it.responseId){
                deleteAttachments(it.responseId)
            }
        }
        uploadedAttachment.clear()
    }

    /**
     * Both callback outcomes are ignored; the deletion is fire-and-forget through the
     * deleteFromServer hook.
     */
    fun deleteAttachments(item: String) {
        deleteFromServer(object : ZDPortalCallback.AttachmentDeleteCallback {
            override fun onAttachmentDeleted() {
            }

            override fun onException(rmsException: ZDPortalException?) {

            }

        }, item, null)
    }

    open fun deleteFromServer(
        callback: ZDPortalCallback.AttachmentDeleteCallback,
        fileId: String,
        params: HashMap<String, String>?
    ) {
    }

    /**
     * Returns false by default, so back presses never show the alert. Override it to route them
     * through the alert dialog.
     */
    open fun needToShowAlert():Boolean{
     return false
    }

    /**
     * The menu and attachment actions open the next screen with a getBundle bundle keyed by the
     * action. "onSendClick" goes through the pending-upload check rather than straight to
     * sendAction.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "onMenuClick", "zpUploadAttachment" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add()
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
            "backPress" -> {
                navHandler?.onBackPressed()
            }
            "onSendClick" -> {
                checkAttachmentsAndSend()
            }

            "zpRetry" -> {
                retryAction()
            }
        }
    }

    /**
     * For "zpUploadAttachment", the bundle carries a snapshot list of the current attachments so
     * the picker can show them. For "backPress", it carries the alert text for the dialog screen.
     */
    open fun getBundle(actionKey: String): Bundle {
        val bundle = Bundle()
        bundle.putString("reqKey", actionKey)
        if (actionKey == "backPress") {
            bundle.putString(
                "alertMsg",
                deskCommonUtil.getString(context, R.string.DeskPortal_Label_back_press_alert_msg)
            )
        } else if (actionKey == "zpUploadAttachment") {
            val list = ArrayList<Attachment>()
            list.addAll(uploadedAttachment.values)
            bundle.putParcelableArrayList("existingAttachments", list)
        }
        return bundle
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {

        for (item in items) {
            when (item.key) {
                "zpback" -> {

                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_arrow_back
                        )
                    )
                }
                "zpmore" -> {
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_action_more_verti
                        )
                    )
                }
                "zpsend" -> {
                    item.hide = isdataloading || isErrorShowing
                    item.setData(deskCommonUtil.getString(context,R.string.DeskPortal_Options_send))
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_action_send
                        )
                    )
                }
                "zpattachment" -> {
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_action_attach
                        )
                    )
                }
                "zpattachmentcount" -> {
                    // Kept so that later uploads and removals can update this view without a
                    // rebind. It stays hidden when nothing is attached.
                    attachmentCountView = item
                    item.hide = true
                    try {
                        if (uploadedAttachment.size > 0) {
                            item.setData(uploadedAttachment.size.toString())
                            item.hide = false
                        }
                    } catch (e: Exception) {
                        item.hide = true
                    }
                }
                "zpscreentitle" -> {
                    item.setData(screenTitle)
                }

                "zpattachmentholder" ->{
                    // Hidden when uploads are disabled, when data is still loading, or when attach
                    // permission is off.
                    item.hide = !DeskCommonUtil.getInstance().isAttachmentUploadEnabled() || isdataloading || !hasAttachPerm
                }
            }

        }
        return items
    }

    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        return ZDPCommonUtil.getInstance(context).bindPoweredBy(items)
    }

    /**
     * Marking the send before finishing makes any later back press skip the alert and the
     * attachment cleanup.
     */
    fun setResultAndFinishForm(data: Bundle) {
        sendAction = "onSendClick"
       navHandler?.setResultAndFinish(reqKey,data)
    }

    /**
     * Registers attachments already on the server as uploaded, with id equal to responseId,
     * skipping ids already tracked. Because of that, clearAttachments never deletes them, and
     * removing one queues it in toDelete. attachPos records each item's index in the given list.
     */
    fun setAttachments(
        attachments: List<ASAPAttachment>,
        attachId: String,
        attachId2: String? = null,
        attachType: Int
    ) {

        attachments.forEachIndexed { i, attachmentDetails ->
            if (uploadedAttachment[attachmentDetails.id] == null) {
                val dataObj = ZDPortalAttachmentData()
                dataObj.attachId = attachId
                dataObj.attachId2 = attachId2
                dataObj.attachment = attachmentDetails
                dataObj.attachPos = i
                dataObj.type = attachType
                uploadedAttachment[attachmentDetails.id] = (Attachment(

                    attachmentUtil.getAttachmentImgURL(dataObj),
                    attachmentDetails.size.toLong(),
                    attachmentDetails.name,
                    id = attachmentDetails.id,
                    responseId = attachmentDetails.id,
                    isUploaded = true
                ))

            }
        }

    }

   open fun triggerAnEvent(
        screenName: ZDeskEvents.ScreenName?,
        event: ZDeskEvents.Event?,
        sourceOfTheEvent: ZDeskEvents.SourceOfTheEvent? = null,
        actionName: ZDeskEvents.ActionName? = null,
        itemId: String? = null,
        eventData: String? = null
    ){
        deskCommonUtil.checkAndTriggerEvent(screenName, event, sourceOfTheEvent, actionName, itemId, eventData)
    }

    /**
     * Only the "zdp_alert_ok" answer confirms the back-press alert. It sets the flag and asks the
     * handler to go back again; any other answer leaves the screen open.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        if (requestKey == "backPress") {
            data?.getString("alertRes")?.let {
                val here = when (it) {
                    "zdp_alert_ok" -> {
                        it
                    }
                    else -> {
                        null
                    }
                }
                if (here != null) {
                    canNavigateToPreviousBinder = true
                    navHandler?.onBackPressed()
                }
            }

        } else if (requestKey == "ResultAttachments") {
            // Each added attachment starts its upload. A removed one that was uploaded is either
            // queued in toDelete (if it was already on the server) or deleted from the server at
            // once (if uploaded here). Either way it is then dropped from tracking, even
            // mid-upload.
            val uploadAttachments: List<Attachment>? = data?.getParcelableArrayList("AddAttachment")
            uploadAttachments?.forEach {
                uploadAttachmentAndUpdateCount(it)
            }
            val removeAttachment: Attachment? = data?.getParcelable("RemoveAttachment")
            removeAttachment?.let {
                if (it.isUploaded) {
                    if(it.id == it.responseId){
                        toDelete.add(it.responseId)
                    }else{
                        deleteAttachments(it.responseId)
                    }
                }
                uploadedAttachment.remove(it.id)
                updateAttachmentCount()
            }
        }
    }
}
