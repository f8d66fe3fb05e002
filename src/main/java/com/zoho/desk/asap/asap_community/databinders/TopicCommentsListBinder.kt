/*
 * Shows the replies of one community topic as a flat list in which each top-level comment is
 * followed by its replies, and handles adding, editing, replying to and deleting them. initialize
 * reads the topic and the permission flags from the arguments, and getZPlatformListData then loads
 * pages of comments from CommunityRepository. User taps reach doPerform, which records the tapped
 * comment and opens a menu, editor or alert screen; getBundle builds that screen's arguments from
 * the recorded comment. Results come back through onResultData, which patches totalCommentsList,
 * currentListData and the UI in place. When the screen closes, getBundleForBackPress returns the
 * updated count to the previous screen.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity
import com.zoho.desk.asap.asap_community.entities.CommunityTopicEntity
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.utils.CommunityConfigHolder
import com.zoho.desk.asap.asap_community.utils.ZDPCommunityConfiguration
import com.zoho.desk.asap.common.databinders.ZDPortalAttachmentsBridge
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * The community id is passed to the base binder, and the base binder supplies gson, prefUtil,
 * deskCommonUtil, uiHandler, navHandler, fromIdx and currentListData to every method below.
 */
class TopicCommentsListBinder(context: Context) : ZDPortalListBinder(context, ZDPCommonConstants.COMMUNITY_ID) {
    private val communityRepository = CommunityRepository.factory.getInstance(context)
    /**
     * Parsed from the "topicData" argument. Its categoryId and bestCommentId are read by getBundle
     * and bindListItem, and its commentCount is changed in place as comments are added or removed.
     */
    private var topicData: CommunityTopicEntity? = null
    /**
     * Stays "-1" until initialize copies "communityTopicIdFrmDetails". Every repository call and
     * every editor bundle sends this value.
     */
    private var topicId: String = "-1"
    /**
     * Set by doPerform before any action is handled. getBundle reads it for reply, edit and menu
     * arguments, and deleteComment reads it for the ids it sends.
     */
    private var selectedComment: CommunityTopicCommentEntity? = null
    private var selectedCommentData: ZPlatformContentPatternData? = null
    /**
     * Holds top-level comments and replies in display order, with each reply carrying its parent's
     * id in commentId. Inserting and removing comments rebuild this list.
     */
    private val totalCommentsList = arrayListOf<CommunityTopicCommentEntity>()
    private var isLoadMoreAvailable = false
    private var topicCreatorName: String? = null
    /**
     * Maps a comment id to its row. Rows are added only when bindListItem binds them, so
     * checkAndRemoveComments can find only rows that have already been shown.
     */
    private val patternDataMap = hashMapOf<String, ZPlatformContentPatternData>()
    private val commentsMap = hashMapOf<String, CommunityTopicCommentEntity>()
    /**
     * Holds the topic's count as text taken from the "topicData" argument, and keeps "0" when that
     * argument has no count.
     */
    private var commentCount: String = "0"
    private var isLocked = false
    /**
     * initialize replaces this with the "communityPermission" argument. Bundle.getBoolean returns
     * false when the key is missing, so the default of true only survives when no arguments are
     * passed.
     */
    private var hasPermToRespond = true
    /**
     * When no configuration is held, the checks below treat it as allowing reply, edit and delete.
     */
    private val communityConfiguration: ZDPCommunityConfiguration? =
        CommunityConfigHolder.getInstance().communityConfiguration

    /**
     * Set to "commentDelete" when the delete alert's arguments are built, and cleared once the
     * alert is confirmed.
     */
    private var actionType = ""
    /**
     * Worked out once in initialize. It decides whether the top add button is shown and whether
     * top-level comments show their more icon.
     */
    private  var isAddReplyAllowed: Boolean = true

    override fun getLoadMoreOffset(): Int {
        // Sets the load-more offset to 25. fromIdx itself advances by the number of top-level
        // comments each page returns, and replies are not counted.
        return 25
    }

    /**
     * Builds the arguments for the screen opened by actionKey. Replies and edits need
     * selectedComment to be set first, which doPerform does before it navigates.
     */
    override fun getBundle(actionKey: String): Bundle {
        return super.getBundle(actionKey).apply {
            when (actionKey) {
                "topicReplyComment" -> {
                    putString("reqKey", "topicReplyComment")
                    selectedComment?.let {
                        putString("commentId", it.id)
                        putString("replyToName", it.creator?.name)
                    }
                    // convType 1 marks the editor's result as a reply. eventType 0 means a new
                    // entry and 1 means an edit.
                    putInt("convType", 1)
                    putInt("eventType", 0)
                    putString("communityTopicId", topicId)
                    putString("categoryId", topicData?.categoryId)
                }
                "commentEdit" -> {
                    putString("reqKey", "commentEdit")
                    selectedComment?.let {
                        // The whole comment travels as JSON under "conversation", the same key
                        // getCommentData reads when the editor returns.
                        putString("conversation", gson.toJson(it))
                    }
                    // A comment with a blank commentId is top-level (convType 0); otherwise it is
                    // a reply (convType 1).
                    putInt("convType", if (selectedComment?.commentId.isNullOrBlank()) 0 else 1)
                    putInt("eventType", 1)
                    putString("communityTopicId", topicId)
                    putString("categoryId", topicData?.categoryId)
                }
                "commentDelete" -> {
                    actionType = "commentDelete"
                    // Only the alert text is supplied. The dialog's answer comes back through
                    // onResultData under "alertRes".
                    val deleteTips = deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Tickets_Label_delete_ticket_hint
                    )
                    putString("alertMsg", deleteTips)
                }
                "onAddCommentClick" -> {
                    putString("reqKey", "onAddCommentClick")
                    putInt("convType", 0)
                    putInt("eventType", 0)
                    putString("communityTopicId", topicId)
                    // A new top-level comment is addressed to the topic's creator, whose name was
                    // taken from "topicData" in initialize.
                    putString("replyToName", topicCreatorName)
                    putString("categoryId", topicData?.categoryId)
                }
                "onCommentMoreClick" -> {
                    // The menu holds up to three actions. Edit and delete appear only on the
                    // current user's own comments, and reply appears only on top-level comments.
                    val menuList = arrayListOf<ZDPActionField>()
                    selectedComment?.let {
                        if (it.creator?.id == prefUtil.getCurrentUserID()) {
                            if (communityConfiguration == null || communityConfiguration.isReplyEditAllowed()) {
                                menuList.add(
                                    ZDPActionField(
                                        "commentEdit",
                                        R.drawable.zdp_ic_action_edit,
                                        deskCommonUtil.getString(
                                            context,
                                            R.string.DeskPortal_Options_edit
                                        )
                                    )
                                )
                            }
                            if (communityConfiguration == null || communityConfiguration.isReplyDeleteAllowed()) {
                                // The comment marked as the topic's best answer never offers
                                // delete.
                                if (topicData?.bestCommentId != it.id) {
                                    menuList.add(
                                        ZDPActionField(
                                            "commentDelete",
                                            R.drawable.zdp_ic_action_delete,
                                            deskCommonUtil.getString(
                                                context,
                                                R.string.DeskPortal_Options_delete
                                            )
                                        )
                                    )
                                }
                            }
                        }
                        // A reply cannot be replied to, because only comments with an empty
                        // commentId get this action. It also needs the respond permission and a
                        // configuration that allows replies.
                        if (TextUtils.isEmpty(it.commentId) && hasPermToRespond) {
                            if (communityConfiguration == null || communityConfiguration.isReplyAllowed())
                                menuList.add(
                                    ZDPActionField(
                                        "topicReplyComment",
                                        R.drawable.zdp_ic_action_comment,
                                        deskCommonUtil.getString(
                                            context,
                                            R.string.DeskPortal_Options_comment
                                        )
                                    )
                                )
                        }
                    }
                    // The list is sent as JSON even when empty. For example, another user's reply
                    // yields "[]".
                    putString("menuData", gson.toJson(menuList))
                }
            }
        }
    }

    private fun getCommentData(bundle: Bundle?): CommunityTopicCommentEntity? {
        // Reads back a comment that the editor returned as JSON. It gives null when the key is
        // absent, which makes the callers in onResultData return early.
        return gson.fromJson(bundle?.getString("conversation", ""), CommunityTopicCommentEntity::class.java)
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        // A non-load-more request with rows already present replays the cached rows without a
        // network call, for example when the list is redrawn.
        if (!isLoadMore && currentListData.isNotEmpty()) {
            onListSuccess.invoke(currentListData)
        } else {
            // A load-more request goes to the server only while the last page reported that more
            // comments exist.
            if (!isLoadMore || isLoadMoreAvailable) {
                communityRepository.getTopicComments(fromIdx, topicId,
                    onSuccess = { commentsList, isMoreCommentsAvailable ->
                        isLoadMoreAvailable = isMoreCommentsAvailable
                        val zpCommentList = arrayListOf<ZPlatformContentPatternData>()
                        fromIdx = fromIdx + commentsList.size
                        commentsList.forEach {
                            totalCommentsList.add(it)
                            zpCommentList.add(
                                ZPlatformContentPatternData(it.id, it, "zpCommentPattern")
                            )
                            // Written on every load, but no method shown here reads commentsMap.
                            commentsMap[it.id] = it
                            // Replies follow their parent directly. Each one is stamped with the
                            // parent's id, because later code treats a non-empty commentId as
                            // "this is a reply".
                            it.replies?.forEach { comment ->
                                totalCommentsList.add(comment)
                                comment.commentId = it.id
                                zpCommentList.add(
                                    ZPlatformContentPatternData(
                                        comment.id,
                                        comment,
                                        "zpChildCommentPattern"
                                    )
                                )
                            }
                        }
                        if (fromIdx == 1) {
                            currentListData.clear()
                        }
                        currentListData.addAll(zpCommentList)
                        if (zpCommentList.isNotEmpty()) {
                            // Only the new page's rows are handed to the UI, while currentListData
                            // keeps every row loaded so far.
                            onListSuccess(zpCommentList)
                            uiHandler?.enableLoadMore(isLoadMoreAvailable)
                        } else {
                            // These resources are set just before the failure call so that the
                            // empty state shows the "no comments" header, text and light or dark
                            // image.
                            noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_comments_header
                            noDataErrorDescRes = (
                                deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_no_comments_desc)
                            )
                            noDataErrorImg = R.drawable.zdp_ic_no_comments
                            noDataErrorImgDark = R.drawable.zdp_ic_no_comments_night
                            // Code 104 reports "no data", which the base class's
                            // checkDataAndInvokeOnFail turns into the empty or error state.
                            checkDataAndInvokeOnFail(onFail, ZDPortalException(104, "No data"))
                        }
                    },
                    onFailure = {
                        checkDataAndInvokeOnFail(onFail, it)
                    })
            }
        }
    }

    /**
     * Puts a freshly created comment into both totalCommentsList and the UI. A top-level comment
     * goes at the top, and a reply goes after its parent's existing replies.
     */
    private fun checkAndInsertNewComment(commentData: ZPlatformContentPatternData, comment: CommunityTopicCommentEntity) {
        val tempCommentsList = arrayListOf<CommunityTopicCommentEntity>()
        // commentCount is stored as text. It must parse as an Int, or toInt throws
        // NumberFormatException, and a null count stays null.
        topicData?.commentCount = topicData?.commentCount?.let {
            (it.toInt() + 1).toString()
        }

        // An empty commentId means a new top-level comment, which is prepended to both lists.
        if (TextUtils.isEmpty(comment.commentId)) {
            tempCommentsList.add(comment)
            tempCommentsList.addAll(totalCommentsList)
            totalCommentsList.clear()
            totalCommentsList.addAll(tempCommentsList)
            currentListData.add(0, commentData)
            // While the empty state is showing there is no list to insert into. The list is
            // reloaded from the start instead, and otherwise fromIdx is bumped so the next page
            // does not fetch this comment again.
            if (isErrorShowing) {
                fromIdx = 1
                uiHandler?.refresh()
            } else {
                fromIdx = fromIdx + 1
                uiHandler?.insertData(commentData, 0)
            }
        } else {
            // Index of the parent comment's last consecutive reply (or of the parent itself).
            var replyIndex = 0
            // The parent is scanned for across the whole list, and its replies must sit directly
            // after it. If the parent is not found, replyIndex stays 0.
            totalCommentsList.forEachIndexed { index, tempComment ->
                if (comment.commentId == tempComment.id) {
                    replyIndex = index
                    for (replyIdx in index + 1 until totalCommentsList.size) {
                        if (comment.commentId == totalCommentsList[replyIdx].commentId) {
                            replyIndex = replyIdx
                        } else {
                            break
                        }
                    }
                }
            }
            // totalCommentsList is rebuilt as the items before replyIndex, then the new reply,
            // then the items from replyIndex on.
            if (replyIndex > 0) {
                (0 until replyIndex).forEach {
                    tempCommentsList.add(totalCommentsList[it])
                }
            }
            tempCommentsList.add(comment)
            if (replyIndex < totalCommentsList.size) {
                (replyIndex until totalCommentsList.size).forEach {
                    tempCommentsList.add(totalCommentsList[it])
                }
            }
            totalCommentsList.clear()
            totalCommentsList.addAll(tempCommentsList)
            // The row goes one past replyIndex. For [A, a1, a2, B] and a new reply to A,
            // replyIndex is 2, so the reply appears at row 3, between a2 and B. currentListData is
            // assumed to line up index for index with totalCommentsList.
            uiHandler?.insertData(commentData, replyIndex + 1)
            currentListData.add(replyIndex + 1, commentData)
        }
    }

    /**
     * Removes the comment with id commentId and, for a top-level comment, every reply whose
     * commentId names it. It then updates the count, the lists and the UI.
     */
    private fun checkAndRemoveComments(commentId: String?) {
        val tempContentPatternList = arrayListOf<ZPlatformContentPatternData>()

        // The keys are copied before the loop because entries are removed from patternDataMap
        // during it.
        patternDataMap.keys.toList().forEach { cId ->
            val contentPatternData = patternDataMap[cId]
            val commentData = contentPatternData?.data as? CommunityTopicCommentEntity
            if (cId == commentId) {
                patternDataMap[cId]?.let { tempContentPatternList.add(it) }
                commentData?.let { totalCommentsList.remove(it) }
                patternDataMap.remove(cId)
            }
            // This catches the replies of a deleted top-level comment. For a deleted reply, no
            // other row has it as a parent, so only the first check matches.
            if (commentData != null && commentData.commentId != null && commentData.commentId == commentId) {
                patternDataMap[cId]?.let { tempContentPatternList.add(it) }
                totalCommentsList.remove(commentData)
                patternDataMap.remove(cId)
            }
        }
        // fromIdx drops by exactly one per delete, however many replies were removed with the
        // comment.
        fromIdx = fromIdx - 1
        currentListData.removeAll(tempContentPatternList)

        // The count falls by every row removed. Deleting A with two bound replies turns "10" into
        // "7". The text must parse as an Int.
        topicData?.commentCount = topicData?.commentCount?.let {
            (it.toInt() - tempContentPatternList.size).toString()
        }
        uiHandler?.removeData(tempContentPatternList)
        // When the last comment goes, a refresh lets the list fall back to its empty state.
        if (totalCommentsList.isEmpty()) {
            uiHandler?.refresh()
        }
    }

    /**
     * For a reply, id becomes the parent's id and commentId the reply's own id. For a top-level
     * comment, id is its own id and commentId is null.
     */
    private fun deleteComment() {
        var id = selectedComment?.commentId
        var commentId = selectedComment?.id
        if (TextUtils.isEmpty(id)) {
            id = commentId
            commentId = null
        }
        // On success, the id removed locally is the reply's id, or the top-level comment's id,
        // which also removes its replies. A failed delete changes nothing.
        communityRepository.deleteComment(topicId, id, commentId, onSuccess = {
            needRefresh = true
            checkAndRemoveComments(commentId ?: id)
        }, onFailure = {})
    }

    /**
     * The tapped row is recorded first because getBundle, which runs below, builds its arguments
     * from selectedComment.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        (data as? ZPlatformContentPatternData?)?.let {
            selectedCommentData = it
            selectedComment = it.data as? CommunityTopicCommentEntity
        }
        // Only these two keys start navigation here. The menu's choices come back later through
        // onResultData under "onCommentMoreClick".
        when (actionKey) {
            "onCommentMoreClick" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke()
                        .setRequestKey(actionKey)
                        .add()
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
            "onAddCommentClick" -> {
                // Logs a reply click with the topic id and subject before the editor opens.
                triggerAnEvent(
                    ZDeskEvents.ScreenName.COMMUNITY_TOPIC_REPLY_LIST,
                    ZDeskEvents.Event.CLICK,
                    null,
                    ZDeskEvents.ActionName.COMMUNITY_REPLY_CLICK,
                    topicId,
                    topicData?.subject
                )
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke()
                        .setRequestKey(actionKey)
                        .add()
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
        }
    }

    /**
     * Handles results from the editor, the alert dialog and the comment menu. A null bundle is
     * ignored.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        data ?: return
        when (requestKey) {
            "topicReplyComment" -> {
                // needRefresh is set before parsing, so getBundleForBackPress sends the count even
                // if the returned comment cannot be read.
                needRefresh = true
                // The editor returned a reply, which is shown with the child pattern and placed
                // under its parent.
                val comment = getCommentData(data) ?: return
                val commentData = ZPlatformContentPatternData(
                    comment.id,
                    comment,
                    "zpChildCommentPattern"
                )
                checkAndInsertNewComment(commentData, comment)
            }
            "onAddCommentClick" -> {
                needRefresh = true
                val comment = getCommentData(data) ?: return
                val commentData =
                    ZPlatformContentPatternData(comment.id, comment, "zpCommentPattern")
                checkAndInsertNewComment(commentData, comment)
            }
            "commentEdit" -> {
                needRefresh = true
                val comment = getCommentData(data) ?: return
                // The cached attachments bridge is dropped so that bindListItem builds a new one
                // from the edited attachment list.
                attachmentsBridge.remove(comment.id)
                // The row's pattern is chosen the same way as on load: no parent means a top-level
                // comment, and otherwise it is a reply.
                uiHandler?.updateData(
                    ZPlatformContentPatternData(
                        comment.id,
                        comment,
                        if (comment.commentId.isNullOrEmpty()) "zpCommentPattern"
                        else "zpChildCommentPattern"
                    )
                )
            }
            "commentDelete"-> {
                val alertRes = data.getString("alertRes")
                // Any answer other than "zdp_alert_ok" leaves the comment in place.
                if (alertRes == "zdp_alert_ok") {
                    actionType = ""
                    deleteComment()
                }
            }
            "onCommentMoreClick" -> {
                // The menu reports the chosen action's key. Each branch opens the next screen with
                // passOn and the same request key, so its result returns to the matching branch
                // above.
                val selectedMenu = data.getString("selectedMenu") ?: return
                when (selectedMenu) {
                    "topicReplyComment" -> {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke()
                                .passOn()
                                .setRequestKey("topicReplyComment")
                                .add()
                                .setNavigationKey("communityTopicCommentEditorScreen")
                                .passData(getBundle("topicReplyComment"))
                                .build()
                        )
                    }
                    "commentDelete"-> {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke()
                                .passOn()
                                .setRequestKey("commentDelete")
                                .add()
                                .setNavigationKey("asapAlertDialogScreen")
                                .passData(getBundle("commentDelete"))
                                .build()
                        )
                    }
                    "commentEdit" -> {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke()
                                .passOn()
                                .setRequestKey("commentEdit")
                                .add()
                                .setNavigationKey("communityTopicCommentEditorScreen")
                                .passData(getBundle("commentEdit"))
                                .build()
                        )
                    }
                }
            }
        }
    }

    /**
     * Sends the previous screen the new count, and the createdTime of the first item in
     * totalCommentsList when it has one, but only after something changed here.
     */
    override fun getBundleForBackPress(): Bundle {
        return Bundle().apply {
            if (needRefresh) {
                putString("commentCount", topicData?.commentCount)
                if (totalCommentsList.size > 0) {
                    if (totalCommentsList[0].createdTime != null) {
                        putString("commentTime", totalCommentsList[0].createdTime)
                    }
                }
            }
        }
    }

    /**
     * A retry also refreshes the list UI after the base class's own retry.
     */
    override fun retryAction() {
        super.retryAction()
        uiHandler?.refresh()
    }

    /**
     * The "zpaddtopic" button opens a new reply. It is hidden unless initialize allowed adding
     * replies.
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        val dataItem = items.find {
            it.key == "zpaddtopic"
        }
        dataItem?.let {
            it.setHide(!isAddReplyAllowed)
            it.setImageData(
                null,
                deskCommonUtil.getDrawable(
                    context,
                    R.drawable.zdp_ic_action_topic_reply
                ),
                null,
                null
            )
        }
        return items
    }

    /**
     * Fills one row's views from its comment. It also records the row in patternDataMap, which
     * later deletes depend on.
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val commentData = data.data as? CommunityTopicCommentEntity
        ZDPAttachmentUtil.getInstance(context).bindAttachmentHolder(
            items,
            commentData?.attachments?.size
        )
        bindAttachmentItems(data, items)
        commentData?.let {
            patternDataMap[it.id] = data
            items.forEach { item ->
                when (item.key) {
                    "zpCommenterName" -> {
                        item.setData(it.creator?.name)
                    }
                    "zpCommentContent" -> {
                        // The content view is shown only once its web content reports loaded, and
                        // the row is then redrawn through updateSegmentItemUI.
                        item.setWebViewDataBridge(
                            ZDPortalWebViewBinder(
                                context,
                                it.content,
                                onContentLoadedCallback = {
                                    item.setHide(false)
                                    uiHandler?.updateSegmentItemUI(
                                        ZPlatformUIProtoConstants.ZPSegmentType.listItem,
                                        item
                                    )
                                }
                            )
                        )
                    }
                    "moreIconHolder" -> {
                        // The more icon is hidden unless the user is signed in, the topic is
                        // unlocked and the comment is not awaiting approval. After that, a
                        // top-level comment needs replies to be allowed, and a reply needs to be
                        // the user's own and to allow edit or delete.
                        var hide = true
                        if (prefUtil.isUserSignedIn() && !isLocked) {
                            if (it.status != "AWAITINGAPPROVAL") {
                                if (it.commentId == null && isAddReplyAllowed) {
                                    hide = false
                                } else if (it.creator?.id == prefUtil.currentUserID) {
                                    // A missing configuration, or one allowing either edit or
                                    // delete, shows the icon, because the menu then has at least
                                    // one item.
                                    if (!(communityConfiguration == null
                                            || communityConfiguration.isReplyEditAllowed()
                                            || communityConfiguration.isReplyDeleteAllowed())
                                    ) {
                                        hide = true
                                    } else {
                                        hide = false
                                    }
                                }
                            }
                        }
                        item.setHide(hide)
                    }
                    "zpBestSolutionLabel" -> {
                        item.setHide(topicData?.bestCommentId != it.id)
                        item.setData(
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Community_Label_best_solution
                            )
                        )
                    }
                    "zpCommentLabelsHolder" -> {
                        // The labels row is shown when the comment awaits moderation or is the
                        // best answer.
                        item.setHide(
                            it.status != "AWAITINGAPPROVAL" && topicData?.bestCommentId != it.id
                        )
                    }
                    "zpAttachmentCollectionView" -> {
                        // Bridges are cached per row id, so rebinding a row reuses the same
                        // attachment list until an edit removes it. Type 3 matches
                        // getAttachmentData.
                        if (attachmentsBridge[data.uniqueId] == null) {
                            val commentAttachBridge =
                                ZDPortalAttachmentsBridge(
                                    context,
                                    it.attachments,
                                    topicId,
                                    it.id,
                                    3,
                                ) { }
                            attachmentsBridge[data.uniqueId] = commentAttachBridge
                        }
                        val attachmentHolder = items.find { item -> item.key == "zpAttachmentView" }
                        // The attachment view is hidden only for an empty, non-null list. A null
                        // list leaves it shown.
                        attachmentHolder?.setHide(it.attachments?.isEmpty() ?: false)
                        item.setListDataBridge(attachmentsBridge[data.uniqueId])
                    }
                    "zpStatusLabel" -> {
                        item.setHide(it.status != "AWAITINGAPPROVAL")
                        item.setData(
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Community_Label_awaiting_moderation
                            )
                        )
                    }
                    "zpMoreIcon" -> {
                        item.setImageData(
                            null,
                            deskCommonUtil.getDrawable(
                                context,
                                R.drawable.zdp_action_more_hori
                            ),
                            null,
                            null
                        )
                    }
                    "zpUserLabelHolder" -> {
                        it.creator?.let {
                            it.label?.let { label ->
                                item.apply { dataColor = Color.parseColor(label.preferences.bgColor) }
                                item.conditionalValue = (
                                    if (label.preferences.shape?.lowercase() == "rectangle"
                                    ) "Rectangle" else "Rounded"
                                )
                            }
                        } ?: item.setHide(true)
                    }
                    "zpUserImage" -> {
                        item.setImageData(
                            deskCommonUtil.getPlaceHolderText(it.creator?.name),
                            null,
                            it.creator?.photoURL,
                            null
                        )
                    }
                    "zpUserLabel" -> {
                        // The label is hidden when the creator or the label is missing. The text
                        // color comes from the label's preferences.
                        it.creator?.label?.let { label ->
                            item.setData(label.name).dataColor = (
                                Color.parseColor(label.preferences.textColor)
                            )
                        } ?: item.setHide(true)
                    }
                    "zpCommentCreatedTime" -> {
                        // An edited comment shows its modified time, and otherwise its creation
                        // time.
                        val date = if (it.modifiedTime != null) it.modifiedTime else it.createdTime
                        item.setData(
                            deskCommonUtil.getFullDisplayDate(
                                context,
                                deskCommonUtil.getDisplayTime(context, date)
                            )
                        )
                    }
                }
            }
        }
        return items
    }

    /**
     * Builds attachment data for the tapped row, keyed by the topic id and the comment id with
     * type 3. The cast throws if the row does not hold a comment.
     */
    override fun getAttachmentData(patternData: ZPlatformContentPatternData): ArrayList<ZDPortalAttachmentData>? {
        val attachmentDataList = arrayListOf<ZDPortalAttachmentData>()
        (patternData.data as CommunityTopicCommentEntity).attachments?.forEach { attachment ->
            val attachmentData = ZDPortalAttachmentData().apply {
                this.attachment = attachment
                attachId = topicId
                attachId2 = (patternData.data as CommunityTopicCommentEntity).id
                type = 3
            }
            attachmentDataList.add(attachmentData)
        }
        return attachmentDataList
    }

    override fun isItemCacheNeeded(): Boolean {
        return true
    }

    /**
     * The base class is initialized first. The arguments are then read, and the segments are
     * rendered last so the first bind sees the final flags and topic id.
     */
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        arguments?.let {
            isLocked = it.getBoolean("isLocked")
        }
        // The topic id falls back to "-1" when the key is absent.
        arguments?.getString("communityTopicIdFrmDetails", "-1")?.let {
            topicId = it
        }
        arguments?.getString("topicData")?.let {
            topicData = gson.fromJson(it, CommunityTopicEntity::class.java)
        }
        arguments?.let {
            hasPermToRespond = it.getBoolean("communityPermission")
        }
        // "topicData" is parsed a second time here only for the count and the creator's name. A
        // missing count keeps the current "0".
        arguments?.getString("topicData")?.let {
            val topicData = gson.fromJson(it, CommunityTopicEntity::class.java)
            commentCount = topicData.commentCount ?: commentCount
            topicCreatorName = topicData.creator?.name
        }
        needToPassDataOnBackPress = true
        val title = deskCommonUtil.getString(context, R.string.DeskPortal_Title_replies)
        screenTitle = title
        // Adding replies needs a signed-in user, an unlocked topic, the respond permission, and a
        // configuration that is absent or allows replies.
        isAddReplyAllowed = if (prefUtil.isUserSignedIn() && !isLocked) {
            !(communityConfiguration != null && !communityConfiguration.isReplyAllowed() || !hasPermToRespond)
        } else false
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
    }
}
