/*
 * Drives the community form that writes a new topic comment, replies to a comment, or edits an
 * existing comment or reply. initialize reads the category, topic and comment ids plus an optional
 * serialized conversation from the arguments, and these values set the mode. sendAction shows the
 * loader only when no error is flagged. triggerSendAPI then picks one of four community API calls
 * from mReplyId, mCommentId and eventType. Success and failure both go through shared lambdas that
 * update the toast, the loader and the top bar. Attachments upload and delete through the
 * community attachment API.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity
import com.zoho.desk.asap.asap_community.repositorys.AddCommentCallback
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.repositorys.UpdateCommentCallback
import com.zoho.desk.asap.common.databinders.ZDPortalReplyBaseBinder
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.io.File
import java.util.HashMap

class TopicReplyBinder(context: Context) : ZDPortalReplyBaseBinder(context) {

    /**
     * One repository per context, handed to both the add and update callbacks built in
     * triggerSendAPI.
     */
    private val apiRepository = CommunityRepository.factory.getInstance(context)
    /**
     * Set only when a "conversation" argument is present, which means an existing comment or reply
     * is being edited.
     */
    private var commentData: CommunityTopicCommentEntity? = null
    /**
     * Text for the list header; edit mode clears it, so no header is rendered.
     */
    private var inReplyToName: String? = null
    private var mTopicId: String? = null
    private var mCommentId: String? = null
    /**
     * Non-null only when the edited conversation has a parent commentId, meaning the item being
     * edited is a reply.
     */
    private var mReplyId: String? = null
    private var mCategId: String? = null

    var c: Context = context

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData>? {
        // The header text depends on mCommentId. When it is null, the reply string is used; when
        // it is set, the commentOn string is used. Both strings are formatted with inReplyToName.
        items.firstOrNull { it.key == "zpListHeaderLabel" }?.let {
            it.setData(
                deskCommonUtil.getString(
                    context,
                    if (mCommentId == null) R.string.DeskPortal_Community_comments_reply
                    else R.string.DeskPortal_Community_comments_commentOn,
                    inReplyToName
                )
            )
        }
        return items
    }

    override fun deleteFromServer(
        callback: ZDPortalCallback.AttachmentDeleteCallback,
        fileId: String,
        params: HashMap<String, String>?
    ) {
        super.deleteFromServer(callback, fileId, params)

        ZDPortalCommunityAPI.deleteAttachment(callback, fileId, params)
    }

    override fun getZPlatformEditListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // The edit list always holds a single description item seeded with typedContent, so
        // content loaded from an edited conversation shows up pre-filled.
        onSuccess(
            arrayListOf(
                ZPlatformContentPatternData(
                    descId,
                    typedContent,
                    "descriptionHolder"
                )
            )
        )
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler?,
        navigationHandler: ZPlatformOnNavigationHandler?
    ) {
        super.initialize(arguments, onSuccess, onFail, editListUIHandler, navigationHandler)

        // Ids come from plain arguments first, so a parsed conversation below can override
        // mCommentId.
        mCategId = arguments?.getString("categoryId")
        mTopicId = arguments?.getString("communityTopicId")
        mCommentId = arguments?.getString("commentId")
        arguments?.let {
            it.getString("replyToName")?.let { inReplyToName = it }
            it.getString("conversation")?.let {
                // Editing clears the reply-to name so the list header stays hidden.
                inReplyToName = null
                commentData =
                    gson.fromJson(it, com.zoho.desk.asap.asap_community.databinders.CommentEntityType().type)
                typedContent = commentData?.content
                // A top-level comment has a null commentId, so its id becomes mCommentId. A reply
                // with id "r1" and commentId "c1" gives mReplyId "r1" and mCommentId "c1".
                if (commentData?.commentId == null) {
                    mCommentId = commentData?.id
                } else {
                    mReplyId = commentData?.id
                    mCommentId = commentData?.commentId
                }
            }
        }
        // Segments are rendered only after the ids and typedContent are resolved.
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)

        commentData?.attachments?.let {
            // Needs communityTopicId whenever the conversation has attachments, because the !!
            // throws otherwise. Attachments belong to the reply id if there is one, or else to the
            // comment id.
            setAttachments(it, mTopicId!!, mReplyId ?: mCommentId, 3)
        }
        if (inReplyToName != null) {
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listHeader)
        }
    }

    override fun needToShowAlert(): Boolean {
        // Unsaved input means either non-empty typed text or at least one uploaded attachment.
        return (!TextUtils.isEmpty(typedContent) || uploadedAttachment.size != 0)
    }

    override fun onBackKeyPressed() {
        // The cancel event is logged only when input would be discarded; back handling continues
        // either way.
        if (needToShowAlert()) {
            triggerAnEvent(
                ZDeskEvents.ScreenName.COMMUNITY_TOPIC_REPLY,
                ZDeskEvents.Event.CLICK,
                null,
                ZDeskEvents.ActionName.COMMUNITY_REPLY_CANCEL,
                null,
                null
            )
        }
        super.onBackKeyPressed()
    }

    override fun sendAction() {
        super.sendAction()
        // Does nothing more when the error flag is set after the base send step.
        if (!isErrorEnabled) {
            isdataloading = true
            // Re-renders the top bar so it reflects the new loading flag.
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            showLoader()
            checkForContentTagRemoval()
        }
    }

    override fun triggerSendAPI() {
        // Keeps a named reference to the binder so the lambdas below can reach its members
        // explicitly.
        val onSendAPI = this

        // Shows a network-specific message when one applies, otherwise the generic failure text.
        // It then undoes the loading state that sendAction set.
        val onFail: (ZDPortalException?) -> Unit = {
            uiHandler?.showToast(
                ZDPCommonUtil.getInstance(onSendAPI.context)
                    .checkForNetworkErrorMessage(it) ?: onSendAPI.getFailedToastMsg()
            )
            isdataloading = false
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            hideLoader()
        }

        val formData = deskCommonUtil.formDataObjectForTopic(typedContent, attachmentResponse, conversationType)

        // Queued attachment removals are issued before the send request.
        toDelete.forEach {
            deleteAttachments(it)
        }

        // Response ids of every uploaded attachment are sent under attachmentIds and replace any
        // existing value in formData.
        val uploadedAttachmentIds = ArrayList(uploadedAttachment.values.map {
            it.responseId
        })

        formData["attachmentIds"] = uploadedAttachmentIds
        val onSuccess: (CommunityTopicCommentEntity) -> Unit = {
            if (onSendAPI.mReplyId != null) {
                it.commentId = onSendAPI.mCommentId
            }
            uiHandler?.showToast(onSendAPI.getSuccessToastMsg())
            onSendAPI.setResultAndFinishForm(onSendAPI.getResultBundle(it))
            onSendAPI.triggerAnEvent(
                ZDeskEvents.ScreenName.COMMUNITY_TOPIC_REPLY,
                ZDeskEvents.Event.CLICK,
                null,
                ZDeskEvents.ActionName.COMMUNITY_REPLY_SUBMIT,
                null,
                null
            )
        }

        // Both callbacks are built up front, but each path uses only one of them.
        val addTopicCommentReplyCallback =
            AddCommentCallback(apiRepository, mTopicId, mCommentId, onSuccess, onFail)
        val updateCommentCallback =
            UpdateCommentCallback(apiRepository, onSuccess, onFail)



        // Path choice: mReplyId set edits that reply. mCommentId set with eventType 1 edits the
        // comment. mCommentId set with any other eventType adds a reply to the comment. Neither
        // set adds a top-level topic comment.
        if (mReplyId != null) {
            ZDPortalCommunityAPI.editTopicCommentReply(
                updateCommentCallback,
                formData,
                mTopicId,
                mCommentId,
                mReplyId,
                null
            )
        } else if (mCommentId != null) {
            // event type 1 edits the existing comment instead of replying to it
            if (eventType == 1) {
                ZDPortalCommunityAPI.editTopicComment(
                    updateCommentCallback,
                    formData,
                    mTopicId,
                    mCommentId,
                    null
                )
            } else {
                ZDPortalCommunityAPI.addTopicCommentReply(
                    addTopicCommentReplyCallback,
                    formData,
                    mTopicId,
                    mCommentId,
                    null
                )
            }
        } else {
            ZDPortalCommunityAPI.addTopicComment(
                addTopicCommentReplyCallback,
                formData,
                mTopicId,
                null
            )
        }
    }

    override fun uploadToServer(
        callback: ZDPortalCallback.UploadAttachmentCallback,
        file: File?,
        params: HashMap<String, String>?
    ) {
        // Uploads go straight to the community API with no base call, unlike deletion.
        ZDPortalCommunityAPI.uploadAttachment(callback, file, params)
    }
}
