/*
 * Drives the form for writing a ticket reply (conversationType 0, sent as a thread) or a ticket
 * comment (any other type), including editing an existing one when eventType is 1. On first
 * creation, initialize reads the ticket, conversation and CC contacts from the arguments.
 * getZPlatformEditListData then builds the optional CC chip field and the description field,
 * fetching the thread's content when it is absent. On send, sendAction first saves changed CC
 * contacts to the ticket, and triggerSendAPI posts the content and attachment ids through an add
 * or update call, chosen by the draft flag or the comment id. The overflow menu's save-as-draft
 * choice sets isSaveAsDraft and calls checkAttachmentsAndSend; that flag changes the toasts, skips
 * the contact update and is cleared again on failure.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import com.zoho.desk.asap.asap_tickets.repositorys.TicketCommentCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.repositorys.ThreadDetailsCallbackHandler
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.common.databinders.ZDPortalReplyBaseBinder
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import java.io.File

class TicketReplyBinder(var c: Context) : ZDPortalReplyBaseBinder(c) {
    /**
     * Thread parsed from the "conversation" argument for replies; it is null for comments or when
     * the argument is missing, which skips all content loading.
     */
    private var threadResponse: TicketThreadEntity? = null
    /**
     * Analytics screen and source names default to reply; initialize switches them to the comment
     * or edit variants.
     */
    private var eventsScreenName = ZDeskEvents.ScreenName.TICKET_REPLY
    private var eventsSourceName = ZDeskEvents.SourceOfTheEvent.TICKET_REPLY
    /**
     * Taken from the arguments; "Forums" turns attachments off and blocks quoting the original
     * content except on edits.
     */
    private var ticketChannel: String? = null
    private var apiRepository: TicketsRepository = RepositoryLocator.getInstance().getAPIRepoInstance(c)
    /**
     * True when the thread being edited is a saved draft; a reply then updates that thread instead
     * of adding a new one.
     */
    private var isDraft = false
    private var mTicketId: String? = null
    private var mThreadId: String? = null
    /**
     * Set only when editing a comment, and decides between updateComment and addComment.
     */
    private var mCommentId: String? = null
    /**
     * Read from the arguments; the CC chip field is shown only if this, the CC preference and a
     * reply conversation all hold.
     */
    private var isCCEnabled: Boolean = false
    /**
     * The same list instance is handed to chipListBinder, so contacts parsed in initialize go into
     * the list the chip binder was built with.
     */
    private val currentContacts = ArrayList<ASAPContact>()
    private val currentContactIds = ArrayList<String>()
    /**
     * The chip binder's flag is passed negated to enableDisableError, together with the CC field
     * id and the invalid-email message.
     */
    private val chipListBinder = ContactChipListBinder(c, currentContacts, true) { boolean ->
        enableDisableError(ccId, deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_invalid_email), !boolean)
    }

    /**
     * Adds the edited contacts as JSON under "contactsData" only for a real send with changed
     * contacts, the same condition under which sendAction saves them to the ticket.
     */
    override fun getResultBundle(convData: Any): Bundle {
        return super.getResultBundle(convData).apply {
            if (chipListBinder.contactsChanged && !isSaveAsDraft) {
                putString("contactsData", gson.toJson(chipListBinder.contacts))
            }
        }
    }

    override fun sendAction() {
        // The rest runs only if isErrorEnabled is still false after the base sendAction.
        super.sendAction()
        if (!isErrorEnabled) {
            showLoader()
            // Changed contacts are written to the ticket's secondaryContacts as a list of ids
            // before the content goes out; saving as a draft skips this.
            if (chipListBinder.contactsChanged && !isSaveAsDraft) {
                // Both the success and failure callbacks continue to checkForContentTagRemoval, so
                // a failed contact update does not stop the reply.
                apiRepository.updateTicket(mTicketId, HashMap<String, Any?>().apply {
                    put("secondaryContacts", arrayListOf<String>().apply {
                        chipListBinder.contacts.forEach { add(it.id) }
                    })
                }, { checkForContentTagRemoval() }, { checkForContentTagRemoval() })
            } else {
                checkForContentTagRemoval()
            }
        }
    }

    override fun triggerSendAPI() {

        // Shared failure handler: a network error message wins, otherwise a draft-specific or
        // generic failure toast is shown. After that the loading and draft flags are cleared and
        // the top bar is re-rendered.
        val onFail: (ZDPortalException) -> Unit = {
            uiHandler?.showToast(ZDPCommonUtil.getInstance(context).checkForNetworkErrorMessage(it)
                    ?: if (isSaveAsDraft) {
                        // isDraft picks between the draft update-failed and draft add-failed
                        // texts.
                        val resId = if (isDraft) R.string.DeskPortal_Toastmsg_draft_updated_failed else R.string.DeskPortal_Toastmsg_draft_added_failed
                        deskCommonUtil.getString(context, resId)
                    } else {
                        getFailedToastMsg()
                    })
            isdataloading = false
            isSaveAsDraft = false
            uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
            hideLoader()
        }

        val contentMap = deskCommonUtil.formDataObjectForTicket(typedContent, isSaveAsDraft, attachmentResponse, conversationType)
        // Attachments queued in toDelete are removed before sending, and the response ids of every
        // uploaded attachment are collected for the request.
        toDelete.forEach { deleteAttachments(it) }
        val uploads = arrayListOf<String>().apply {
            uploadedAttachment.values.forEach { add(it.responseId) }
        }
        if (conversationType == 0) {
            // Replies send the attachment ids under "uploads"; comments use "attachmentIds" below.
            contentMap.put("uploads", uploads)
            // Only an existing draft is updated in place; otherwise a new thread is added
            val threadId = if (isDraft) mThreadId else null
            // Toast choice: saving as a draft shows draft updated or draft added. A plain send
            // uses the base success text. Sending an existing draft (isDraft true, isSaveAsDraft
            // false) shows reply added.
            val onSuccess: (TicketThreadEntity) -> Unit = {
                val msg = if (isSaveAsDraft) deskCommonUtil.getString(context, if (isDraft) R.string.DeskPortal_Toastmsg_draft_update_success else R.string.DeskPortal_MyTicket_Toastmsg_draft_added_success)
                else if (!isDraft) {
                    getSuccessToastMsg()
                } else {
                    deskCommonUtil.getString(context, R.string.DeskPortal_Toastmsg_reply_added_success)
                }
                uiHandler?.showToast(msg)
                triggerAnEvent(eventsScreenName, ZDeskEvents.Event.CLICK, eventsSourceName, ZDeskEvents.ActionName.TICKET_REPLY_SUBMIT, null, null)
                setResultAndFinishForm(getResultBundle(it))
            }

            // Example: a draft thread with id mThreadId goes through updateThread with that id;
            // any thread that is not a draft goes through addThread.
            if (threadId == null) {
                ZDPortalTicketsAPI.addThread(ThreadDetailsCallbackHandler(null, onSuccess, apiRepository, mTicketId, onFail), mTicketId, contentMap, null)
            } else {
                ZDPortalTicketsAPI.updateThread(ThreadDetailsCallbackHandler(threadId, onSuccess, apiRepository, mTicketId, onFail), mTicketId, threadId, contentMap, null)
            }
        } else {
            contentMap.put("attachmentIds", uploads)
            val onSuccess: (TicketCommentEntity) -> Unit = {
                uiHandler?.showToast(getSuccessToastMsg())
                triggerAnEvent(eventsScreenName, ZDeskEvents.Event.CLICK, eventsSourceName, ZDeskEvents.ActionName.TICKET_COMMENT_SUBMIT, null, null)
                setResultAndFinishForm(getResultBundle(it))
            }
            // A null mCommentId means a new comment is added; an id set while editing a comment
            // makes this an update.
            if (mCommentId == null) {
                ZDPortalTicketsAPI.addComment(TicketCommentCallbackHandler(apiRepository, mTicketId, onSuccess, onFail), mTicketId, contentMap, null, true)
            } else {
                ZDPortalTicketsAPI.updateComment(TicketCommentCallbackHandler(apiRepository, mTicketId, onSuccess, onFail), mTicketId, mCommentId, contentMap, null, true)
            }
        }


    }

    /**
     * Returns typedContent unchanged whenever it is already set, so loaded content never
     * overwrites it; otherwise builds the initial editor text from the thread.
     */
    private fun getThreadContentToLoad(threadResponse: TicketThreadEntity, eventType: Int): String {
        var contentToLoad = typedContent
        if (contentToLoad == null) {
            contentToLoad = ""
        } else {
            return contentToLoad
        }

        val forwardReplyContent: String
        // Null thread content yields an empty string.
        if (threadResponse.content != null) {
            // Trimming with it <= ' ' also drops control characters, so content made only of
            // whitespace counts as empty.
            forwardReplyContent = threadResponse.content.trim { it <= ' ' }
        } else {
            return contentToLoad
        }

        // Forum threads are quoted only on edit. Example: channel "Forums" with eventType 0 gives
        // "", while eventType 1 gives the raw content.
        if (forwardReplyContent.isNotEmpty() && (ticketChannel != "Forums" || eventType == 1)) {
            contentToLoad = threadResponse.content
            // Anything but an edit quotes the original content
            if (eventType != 1) {
                // Content for anything but an edit starts with two line breaks and wraps the
                // original in a styled blockquote.
                contentToLoad = "<br /><br /><blockquote style=\"border-left: 1px dotted rgb(229, 229, 229); margin-left: 5px; padding-left: 5px\">"
                if (threadResponse.fromEmail != null) {
                    val fromEmail = threadResponse.fromEmail
                    // Only eventType 0 with a sender email gets the "On <date> <email> wrote"
                    // header inside the quote.
                    if (eventType == 0 && fromEmail != null) {
                        contentToLoad += "<br />----&nbsp On &nbsp" + deskCommonUtil.getFullDisplayDate(c, deskCommonUtil.getDisplayTime(c, threadResponse.createdTime)) + "&nbsp" + fromEmail + "&nbsp wrote &nbsp----<br /><br />"
                    }
                }
                contentToLoad += threadResponse.content + "</blockquote>"
            }
            return contentToLoad
        } else {
            return ""
        }
    }

    /**
     * Appends the description field last, after any CC field, carrying the current typedContent,
     * then hands the list to the caller.
     */
    private fun triggerSuccess(values: ArrayList<ZPlatformContentPatternData>, onSuccess: (values: ArrayList<ZPlatformContentPatternData>) -> Unit) {
        values.add(ZPlatformContentPatternData(descId, typedContent, "Textarea"))
        onSuccess(values)
    }

    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindListItem(data, items)
        // After the base binding, items keyed zplabel, zpinfoIcon and zpeditfield become the CC
        // label, a visible info icon with tooltip text, and the chip editor backed by
        // chipListBinder.
        items.forEach {
            when (it.key) {
                "zplabel" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_ccs))
                }
                "zpinfoIcon" -> {
                    it.isHide = false
                    it.setData(data = deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Toast_cc_tooltip))
                    it.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_field_info))
                }
                "zpeditfield" -> {
                    it.setListDataBridge(chipListBinder)
                }
            }
        }
        return items
    }

    override fun deleteFromServer(callback: ZDPortalCallback.AttachmentDeleteCallback, fileId: String, params: HashMap<String, String>?) {
        // The base implementation runs first, then the delete is sent to the tickets API with the
        // same callback and params.
        super.deleteFromServer(callback, fileId, params)
        ZDPortalTicketsAPI.deleteAttachment(callback, fileId, params)
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // Only "onMoreClick" navigates, using the action key as the request key; onResultData
        // checks for that same key.
        if (actionKey == "onMoreClick") {
            navHandler?.startNavigation(ZPlatformNavigationData.invoke().setRequestKey(actionKey).passData(getBundle(actionKey)).build())
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        return super.getBundle(actionKey).apply {
            if (actionKey == "onMoreClick") {
                // The menu holds a single saveAsDraft action, serialized as JSON under "menuData".
                putString("menuData", gson.toJson(arrayListOf(ZDPActionField("saveAsDraft", R.drawable.zdp_ic_draft, deskCommonUtil.getString(context, R.string.DeskPortal_Options_save_as_draft)))))
            }
        }
    }

    override fun getZPlatformEditListData(
        onSuccess: (values: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (errorType: ZPUIStateType) -> Unit
    ) {
        val values = arrayListOf<ZPlatformContentPatternData>()
        if (prefUtil.isCCTicketsEnabled && conversationType == 0 && isCCEnabled) {
            values.add(ZPlatformContentPatternData(ccId, null, "ChipForEmail"))
        }
        val tr = threadResponse
        // Without a thread (a comment, or a missing argument) only the description field is
        // produced, using typedContent as set in initialize.
        if (tr == null) {
            triggerSuccess(values, onSuccess)
            return
        }
        // The thread content is not part of the passed data, so it is fetched first
        if (mThreadId != "firstThread" && tr.content == null) {
            // Missing ids fall back to "-1"; on failure the fields are still delivered, with
            // typedContent left as it was.
            apiRepository.getThreadDetails(mTicketId ?: "-1", mThreadId ?: "-1", {
                typedContent = getThreadContentToLoad(it, eventType)
                // An edit also takes its attachments from the fetched thread, with type 4 as in
                // initialize.
                if (eventType == 1) {
                    it.attachments?.let { attachmentResponses ->
                        setAttachments(attachmentResponses, mTicketId!!, mThreadId, 4)
                    }
                }
                attachmentCountView?.apply {
                    // Example: with 2 uploaded attachments the count view shows "2"; with 0 it is
                    // hidden.
                    isHide = uploadedAttachment.size <= 0
                    setData("" + uploadedAttachment.size)
                    uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, this)
                }
                triggerSuccess(values, onSuccess)
            }, {
                triggerSuccess(values, onSuccess)
            })
        } else {
            typedContent = getThreadContentToLoad(tr, eventType)
            triggerSuccess(values, onSuccess)
        }
    }

    override fun initialize(arguments: Bundle?, onSuccess: () -> Unit, onFail: (errorType: ZPUIStateType) -> Unit, editListUIHandler: ZPlatformOnEditListUIHandler?, navigationHandler: ZPlatformOnNavigationHandler?) {
        super.initialize(arguments, onSuccess, onFail, editListUIHandler, navigationHandler)

        // Arguments are parsed only on first creation; when the screen is restored from saved
        // state this block is skipped.
        if (uiHandler?.getSavedInstanceState() == null) {
            mTicketId = arguments?.getString("ticketId")
            if (conversationType == 0) {
                // Replies get a content limit of 16000000, and comments get 30000 below.
                maxLength = 16000000
                threadResponse = gson.fromJson(arguments?.getString("conversation"), TicketThreadEntity::class.java)
                mThreadId = threadResponse?.id
                isDraft = threadResponse?.isDraft ?: false
                // getBoolean yields false when the key is missing.
                arguments?.let { isCCEnabled = it.getBoolean("isCCEnabled") }
                // The contacts JSON is decoded with ContactListTypeToken into the list shared with
                // the chip binder.
                arguments?.getString("contactsData")?.let { contactsData ->
                    currentContacts.clear()
                    currentContacts.addAll(gson.fromJson(contactsData, ContactListTypeToken().type))
                    currentContacts.forEach { currentContactIds.add(it.id) }
                }
                if (eventType == 1) {
                    // An edit needs ticketId in the arguments; the !! throws if it is missing.
                    threadResponse?.attachments?.let { attachmentResponses ->
                        setAttachments(attachmentResponses, mTicketId!!, mThreadId, 4)
                    }
                    eventsSourceName = ZDeskEvents.SourceOfTheEvent.TICKET_REPLY_EDIT
                }
                // A missing channel becomes "", which keeps attachments allowed; only "Forums"
                // turns them off.
                ticketChannel = arguments?.getString("ticketChannel", "")
                hasAttachPerm = ticketChannel != "Forums"
            } else {
                maxLength = 30000
                if (eventType == 1) {
                    // Editing a comment takes its id, text and attachments (type 5) from the
                    // conversation JSON.
                    val response = gson.fromJson(arguments?.getString("conversation"), TicketCommentEntity::class.java)
                    mCommentId = response?.id
                    typedContent = response?.content
                    response?.attachments?.let { attachmentResponses ->
                        setAttachments(attachmentResponses, mTicketId!!, mCommentId, 5)
                    }
                    eventsSourceName = ZDeskEvents.SourceOfTheEvent.TICKET_COMMENT_EDIT
                } else {
                    eventsSourceName = ZDeskEvents.SourceOfTheEvent.TICKET_COMMENT
                }
                eventsScreenName = ZDeskEvents.ScreenName.TICKET_COMMENT
            }
        }

        // Success is reported and the three segments are rendered on both the fresh and the
        // restored path.
        onSuccess.invoke()
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    override fun needToShowAlert(): Boolean {
        // True if there is any typed text or at least one uploaded attachment.
        return !TextUtils.isEmpty(typedContent) || uploadedAttachment.size != 0
    }

    override fun onBackKeyPressed() {
        // The cancel event is logged only when there is content to lose; the base back handling
        // always runs afterwards.
        if (needToShowAlert()) {
            triggerAnEvent(eventsScreenName, ZDeskEvents.Event.CLICK, eventsSourceName, if (conversationType == 0) ZDeskEvents.ActionName.TICKET_REPLY_CANCEL else ZDeskEvents.ActionName.TICKET_COMMENT_CANCEL, null, null)
        }
        super.onBackKeyPressed()
    }

    override fun uploadToServer(callback: ZDPortalCallback.UploadAttachmentCallback, file: File?, params: HashMap<String, String>?) {
        // Uploads go straight to the tickets API with no base call, unlike deleteFromServer.
        ZDPortalTicketsAPI.uploadAttachment(callback, file, params)
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        if (requestKey == "onMoreClick") {
            // Choosing saveAsDraft makes the send a draft, which skips the contact update and
            // leaves contactsData out of the result, then restarts the send flow.
            if (data?.getString("selectedMenu") == "saveAsDraft") {
                isSaveAsDraft = true
                checkAttachmentsAndSend()
            }
        }
    }
}
