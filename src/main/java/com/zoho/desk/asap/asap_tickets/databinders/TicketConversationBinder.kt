/*
 * Drives a ticket's conversation screen: a list of threads, comments and an optional resolution
 * row, plus a reply and comment bottom bar. initialize reads the ticket id, resolution, contacts
 * and flags from the arguments. getZPlatformListData then shows a page built from the local
 * database before paging the server 20 items at a time, and bindListItem fills each row, storing
 * per-thread views in maps keyed by thread id. Taps reach doPerform, which records the tapped row
 * in currentConversationData. checkAndExpandThread uses those views to fetch or toggle thread
 * content, and onResultData applies menu choices and editor results to the list, which send-draft
 * and delete also read.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.TicketResolution
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.ConversationItem
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import com.zoho.desk.asap.asap_tickets.repositorys.TicketConversationCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.ThreadDetailsLoadCallback
import com.zoho.desk.asap.asap_tickets.repositorys.CommentDeleteCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalAttachmentsBridge
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * List binder for one ticket's conversation. Most state is kept per thread or comment id in hash
 * maps, so a later tap or result can reach the views bound earlier without rebinding the row.
 */
class TicketConversationBinder(context: Context) :
    ZDPortalListBinder(context, ZDPCommonConstants.TICKETS_ID) {

    /**
     * Assigned in init; supplies the DAOs for the cached first page and the thread-details call
     * used to expand threads and send drafts.
     */
    private var apiRepository: TicketsRepository
    /**
     * Stays "-1" until initialize reads the arguments. It keys the DAO queries and API calls, and
     * doubles as the unique id and threadId of the resolution row.
     */
    private var ticketId: String = "-1"
    /**
     * When set, the first page starts with a resolution row, and locally added conversations go in
     * at index 1 so that row stays on top.
     */
    private var ticketRes: TicketResolution?=null
    /**
     * Overwritten by every success callback; a load-more request returns at once while this is
     * false.
     */
    private var isLoadMoreAvailable: Boolean = false
    /**
     * Holds every thread and comment received from a page. deleteComment uses its emptiness to
     * decide that the list must restart from the first page.
     */
    private var conversationMap:HashMap<String,ConversationItem> = hashMapOf()
    /**
     * Marks threads whose content request is in flight, so repeated taps during loading are
     * ignored.
     */
    private var isLoadingMap:HashMap<String,Boolean> = hashMapOf()
    /**
     * Marks threads whose full content has arrived; after that, a tap toggles visibility instead
     * of fetching again.
     */
    private var isLoadedMap:HashMap<String,Boolean> = hashMapOf()
    /**
     * Last pattern data bound for each thread id. It lets an edited or sent draft be removed from
     * the list when removal through currentConversationData did not happen.
     */
    private var threadViewDataMap:HashMap<String,ZPlatformContentPatternData> = hashMapOf()
    private var fieldAction:String = ""
    private var secondaryContacts: ArrayList<ASAPContact> = arrayListOf()
    /**
     * The content, summary, attachment and loader views below are captured in bindListItem.
     * checkAndExpandThread changes their visibility later by thread id.
     */
    private var contentViewMap: HashMap<String, ZPlatformViewData?> = hashMapOf()
    private var descViewMap: HashMap<String, ZPlatformViewData?> = hashMapOf()
    private var attachViewMap: HashMap<String, ZPlatformViewData> = hashMapOf()
    /**
     * Also filled for comment and resolution rows, because the loader is stored under whatever
     * threadId the row resolved to.
     */
    private var progressViewMap: HashMap<String, ZPlatformViewData> = hashMapOf()
    /**
     * Set by doPerform before any action runs. getBundle, the menu results, sendDrat and
     * deleteComment all act on this row, so it must point at the row whose menu was opened.
     */
    private var currentConversationData : ZPlatformContentPatternData? = null
    private var isCCEnabled: Boolean = false
    private var ticketChannel:String?=null
    /**
     * Row of the first thread from a network page, expanded in onListRendered once its views
     * exist.
     */
    private var firstThreadData : ZPlatformContentPatternData? = null
    /**
     * Keeps setFirstThread from firing again while later pages load. Locally inserted or sent
     * threads call setFirstThread directly.
     */
    private var firstThreadSet = false
    /**
     * Failure callback saved from the latest list request, so a failed thread-content fetch can
     * report through the same path.
     */
    private var onFailState:(ZPUIStateType)-> Unit = {}

    init {
        apiRepository = RepositoryLocator.getInstance().getAPIRepoInstance(context)
    }

    /**
     * Reads the screen arguments after the base initialization: resolution and contacts arrive as
     * JSON strings and are parsed with gson. It then subscribes to two result keys and asks for
     * the bottom bar and list item segments to render.
     */
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        val resJson = arguments?.getString("ticketResolution",null)
        if(resJson != null) {
            ticketRes = gson.fromJson(resJson, TicketResolution::class.java)
        }

        arguments?.getString("contactsData")?.let {
            secondaryContacts.clear()
            // The TypeToken keeps the generic element type, so gson produces ASAPContact objects
            // rather than untyped maps.
            secondaryContacts.addAll(gson.fromJson(it,object : TypeToken<ArrayList<ASAPContact>>() {}.type))
        }
        // Bundle.getBoolean returns false for a missing key, so the current value is kept only
        // when there is no bundle at all.
        isCCEnabled = arguments?.getBoolean("isCCEnabled") ?: isCCEnabled
        ticketChannel = arguments?.getString("ticketChannel")

        // The default "-1" matches the field's initial value when the key is absent.
        ticketId = arguments?.getString("ticketId", "-1")!!
        // Without these subscriptions, onResultData would not receive the resolution or contact
        // updates sent back from other screens.
        navHandler?.subscribeForResult("ticketResolution")
        navHandler?.subscribeForResult("contactsDataToConversation")
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    /**
     * Sets localized labels and icons by view key; items with any other key are returned
     * unchanged.
     */
    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when(it.key){
                "zpreplylabel"->{
                    it.setData(
                            deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Options_reply
                            )
                    )
                }
                "zpcommentlabel"->{
                    it.setData(
                            deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Options_comment
                            )
                    )
                }
                "zpreplyicon" -> {
                    it.setImageData(
                            null,
                            deskCommonUtil.getDrawable(
                                    context,
                                    R.drawable.zdp_ic_reply
                            )
                    )
                }
                "zpcommenticon" -> {
                    it.setImageData(
                            null,
                            deskCommonUtil.getDrawable(
                                    context,
                                    R.drawable.zdp_ic_action_comment
                            )
                    )
                }
            }
        }
        return items
    }



    /**
     * Fills one row from one of three data types: thread, comment or resolution. Each branch sets
     * shared local values, and isLoaded stops later branches once a thread matched. A single pass
     * over the items then applies those values by key, so every row type shares the same view-key
     * handling.
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        isErrorShowing = false
        // Defaults describe an outgoing thread. drawablePos 4 marks thread attachments and 5 marks
        // comment or resolution ones; it is passed to the attachments bridge as getAttachmentData
        // does with type.
        var layoutDirectionDrawable = R.drawable.zdp_ic_thread_out
        var drawablePos = 4
        var isLoaded = false
        var isHideMultiOption = false
        var hasAttach = false
        var title: String? = null
        // Two spaces rather than empty, so the placeholder text for the avatar has input even when
        // no creator is known.
        var creatorName: String = "  "
        var creatorImgUrl: String? = null
        var createdTime = ""
        var threadId: String = ""
        var channel = ""
        var threadDirection = "out"
        var attachList: ArrayList<ASAPAttachment>?=null
        var isAttachViewHidden=false

        bindAttachmentItems(data, items)
        val attachmentStatus = items.firstOrNull { it.key == "zpreplystatus" }
        val content = items.firstOrNull { it.key == "zpcomment" }
        // The comment content view is visible by default; only comment and resolution rows give it
        // a web view bridge.
        content?.setHide(false)

        (data.data as? TicketThreadEntity)?.let {
            threadId = it.id
            // Saved so onResultData and sendDrat can still find this row by thread id if removal
            // through currentConversationData does not happen.
            threadViewDataMap[threadId.toString()] = data
            attachList = it.attachments
            creatorName = it.responder.name
            creatorImgUrl = it.responder.photoURL
            hasAttach = it.hasAttach()
            channel = it.channel
            if (it.isShowing){
                // An expanded thread drops its cached attachments bridge, so a new one is built
                // below from the attachments of the fetched thread.
                attachmentsBridge.remove(data.uniqueId)
            }
            if (it.direction.equals("IN",true)) {
                threadDirection = "in"
            }
            // Draft takes precedence over direction: a draft incoming thread still shows the draft
            // icon.
            layoutDirectionDrawable = if(it.isDraft){
                R.drawable.zdp_ic_thread_draft
            }
            else if (it.direction.equals("IN",true)) {
                R.drawable.zdp_ic_thread_in
            } else {
                R.drawable.zdp_ic_thread_out
            }
            // Drafts get the localized "draft at" prefix before the formatted time; other threads
            // show the time alone.
            createdTime = if(it.isDraft){
                deskCommonUtil.getLocalisedString(context,R.string.DeskPortal_Label_draft_at)+deskCommonUtil.getFullDisplayDate(context,deskCommonUtil.getDisplayTime(context,it.createdTime))
            }
            else deskCommonUtil.getFullDisplayDate(context,deskCommonUtil.getDisplayTime(context,it.createdTime))
            val contentViewData = items.firstOrNull { it.key == "zpthreadcontent" }
            val descViewData = items.firstOrNull { it.key == "zpthreadsummary" }

            contentViewMap[threadId.toString()] = contentViewData
            descViewMap[threadId.toString()] = descViewData
            descViewData?.setData(it.summary)
            // Despite its name, true makes the more button visible (see "zpmoreholder"). Threads
            // show it only for drafts, and only when there is no configuration or the
            // configuration allows replies.
            isHideMultiOption = it.isDraft && (RepositoryLocator.getInstance().ticketConfiguration == null || RepositoryLocator.getInstance().ticketConfiguration!!.isReplyAllowed)
            attachmentStatus?.setData(
                deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Label_draft
                )
            )
            // The status label reads "draft" and is visible only on drafts.
            attachmentStatus?.setHide(it.isDraft.not())
            // Content is present only after a details fetch; it is wrapped by
            // getTicketThreadContent before going to the web view.
            it.content?.let { content ->
                contentViewData?.setWebViewDataBridge(
                    ZDPortalWebViewBinder(
                        context,
                        getTicketThreadContent(content),
                        true
                    )
                )
            }
            // Collapsed threads show the summary and hide both the content and the attachment
            // view; expanded ones do the reverse.
            if (!it.isShowing){
                descViewData?.setHide(false)
                isAttachViewHidden=true
                contentViewData?.setHide(true)
            }
            else{
                attachList = it.attachments
                descViewData?.setHide(true)
                isAttachViewHidden=false
                contentViewData?.setHide(false)
            }
            isLoaded = true
        }

        // Reached only when the data was not a thread. The more button appears only for the
        // current user's own comments, and only when editing or deleting is allowed or there is no
        // configuration.
        if(!isLoaded) {
            (data.data as? TicketCommentEntity)?.let {
                layoutDirectionDrawable = R.drawable.zdp_ic_thread_comment
                drawablePos = 5
                threadId = it.id
                creatorName = it.commenterName
                creatorImgUrl = it.commenterPhotoURL
                attachList = it.attachments
                createdTime = deskCommonUtil.getFullDisplayDate(
                    context,
                    deskCommonUtil.getDisplayTime(
                        context,
                        it.modifiedTime
                    )
                )
                isHideMultiOption = (it.commenterId == ZohoDeskPrefUtil.getInstance(context).currentUserID) &&
                        (RepositoryLocator.getInstance().ticketConfiguration == null
                                || RepositoryLocator.getInstance().ticketConfiguration!!.isCommentEditAllowed
                                || RepositoryLocator.getInstance().ticketConfiguration!!.isCommentDeleteAllowed)
                content?.setWebViewDataBridge(ZDPortalWebViewBinder(context, it.content))
                // True unless attachments is a non-null empty list.
                hasAttach = it.attachments?.isEmpty() != true
            }
        }

        // Resolution rows use the ticket id as threadId and drawablePos 5, and they show a visible
        // "resolution" status label.
        if(!isLoaded) {
            (data.data as? TicketResolution)?.let {
                threadId = ticketId
                drawablePos = 5
                it.modifiedBy?.let { c ->
                    creatorName = c.name
                    creatorImgUrl = c.photoURL
                }
                it.modifiedTime?.let { mt ->
                    createdTime = deskCommonUtil.getFullDisplayDate(
                        context,
                        deskCommonUtil.getDisplayTime(
                            context,
                            mt
                        )
                    )
                }
                attachmentStatus?.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Label_resolution
                    )
                )
                attachmentStatus?.setHide(false)
                content?.setWebViewDataBridge(ZDPortalWebViewBinder(context, it.content))
            }
        }
        // Passes the attachment count, or null when the row has no list, so the holder can size
        // itself.
        ZDPAttachmentUtil.getInstance(context).bindAttachmentHolder(items, attachList?.size)
        items.forEach {
            when (it.key) {
                "zpcommenticon" -> {
                    it.setImageData(null,deskCommonUtil.getDrawable(context, layoutDirectionDrawable))
                }
                "zpattachmentseparator" -> {
                    it.setHide(!hasAttach)
                }
                "zpcreatedtimeSeparator" -> {
                    val config = RepositoryLocator.getInstance().ticketConfiguration
                    // Visible when there is no configuration or it allows the ticket channel,
                    // mirroring the channel icon below.
                    it.setHide(!(config == null || config.isTicketChannelAllowed))
                }
                "zpAttachmentView" -> {
                    // Hidden when there are no attachments or the thread is collapsed.
                    // checkAndExpandThread applies the same rule when toggling.
                    it.setHide((attachList.isNullOrEmpty()) || isAttachViewHidden)
                    attachViewMap[threadId.toString()] = it
                }
                "threadLoader" -> {
                    it.setHide(true)
                    // The loader always starts hidden on bind; checkAndExpandThread shows it while
                    // content loads.
                    progressViewMap[threadId.toString()] = it
                }
                "zpmore" -> {
                    it.setImageData(
                        null,
                        deskCommonUtil.getDrawable(context, R.drawable.zdp_action_more_hori)
                    )
                }
                "zpResolution"->{
                    title = deskCommonUtil.getString(context,R.string.DeskPortal_Label_resolution)
                    it.setData(title)
                }
                "zpcreatedtime"->{
                    it.setData(createdTime)
                }
                "zpmoreholder" -> {
                    it.setHide(!isHideMultiOption)
                }
                "zpcreatorname" -> {
                    it.setData(creatorName)
                }
                "zpchannelicon" -> {
                    val channelIconView = it.setImageData(
                        null,
                        deskCommonUtil.getDrawable(
                            context,
                            RepositoryLocator.getInstance().getChannelIcon(channel)
                        )
                    )
                    val ticketConfig = RepositoryLocator.getInstance().ticketConfiguration
                    channelIconView.setHide(!(ticketConfig == null || ticketConfig.isTicketChannelAllowed))
                }
                "zpAttachmentCollectionView" -> {
                    // One bridge per row unique id is built and then reused on rebinds. It is
                    // rebuilt only after the entry is removed, for an expanded thread or an edited
                    // thread or comment.
                    if (attachmentsBridge[data.uniqueId] == null){
                        attachmentsBridge[data.uniqueId] =  ZDPortalAttachmentsBridge(
                            context,
                            attachList,
                            ticketId,
                            threadId,
                            drawablePos
                        ) {}
                    }
                    it.setListDataBridge(attachmentsBridge[data.uniqueId]!!)
                    it.setHide(false)
                }
                "zpattachment" ->{
                    it.setImageData(
                        null,
                        deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_action_attach
                        )
                    )
                        .setHide(!hasAttach)
                }
                "zpUserImage" ->{
                    it.setImageData(deskCommonUtil.getPlaceHolderText(creatorName), null, creatorImgUrl)
                }
                "zpthreaddirection" ->{
                    it.setImageData(null, deskCommonUtil.getDrawable(context, layoutDirectionDrawable))
                    // conditionalValue "in" or "out" lets the layout choose its variant by thread
                    // direction.
                    if (it.key == "zpthreaddirection") {
                        it.conditionalValue = threadDirection
                    }
                }
            }
        }
        return items
    }

    /**
     * Serves the list in three ways. A repeat non-load-more request returns currentListData. A
     * load-more request with no further pages does nothing. Otherwise the shared success callback
     * first receives a cached first page, when one exists, and then the server page.
     */
    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        onFailState = onFail
        // Returning the held list avoids a refetch when the screen asks again, for example after
        // the list is shown again.
        if (!isLoadMore && currentListData.isNotEmpty()) {
            onListSuccess(currentListData)
            return
        }
        else if ((isLoadMore&&!isLoadMoreAvailable)){
            return
        }
        else {
            val onSuccess: (List<ConversationItem>, Boolean, Boolean) -> Unit =
                { conversations, isLoadMoreAvilable, isCache ->
                    isLoadMoreAvailable = isLoadMoreAvilable
                    val dataList = arrayListOf<ZPlatformContentPatternData>()
                    if (fromIdx == 1&&ticketRes!=null) {
                        val dt = ZPlatformContentPatternData(ticketId, ticketRes, "resolutionHolder", null)
                        dataList.add(dt)

                    }
                    if (!isCache) {
                        // Only network pages move the offset, so the cache emission does not skip
                        // items: fromIdx goes 1, 21, 41 as pages arrive.
                        fromIdx += 20
                    }
                    conversations.forEach { conv ->
                        when (conv.type) {
                            "thread" -> {
                                val thread = conv as? TicketThreadEntity ?: return@forEach
                                // Feedback threads are dropped only when a configuration exists
                                // and it does not allow happiness threads; with no configuration
                                // they are kept.
                                if (thread.channel == "FEEDBACK" && RepositoryLocator.getInstance().ticketConfiguration != null && RepositoryLocator.getInstance().ticketConfiguration?.isHappinessThreadAllowed != true) {
                                    return@forEach
                                }
                                val tempData =
                                        ZPlatformContentPatternData(thread.id, thread).apply { patternKey = "threadHolder" }
                                // The first thread of a network page is sent to the parent once;
                                // its row is kept so onListRendered can expand it.
                                if(!firstThreadSet&&!isCache){
                                    setFirstThread(thread,null)
                                    firstThreadData = tempData
                                }
                                conversationMap[thread.id] = thread
                                dataList.add(tempData)
                            }
                            "comment" -> {
                                val comment = conv as? TicketCommentEntity ?: return@forEach
                                conversationMap[comment.id] = comment
                                val tempData = ZPlatformContentPatternData(comment.id, comment).apply { patternKey = "commentHolder" }
                                dataList.add(tempData)
                            }
                        }
                    }
                    if (dataList.isNotEmpty()) {
                        // A first-page network result replaces currentListData, discarding any
                        // cached page shown before it. Other results are appended instead.
                        if(!isCache && !isLoadMore)currentListData.clear()
                        currentListData.addAll(dataList)
                        onListSuccess(dataList)
                    } else {
                        noDataErrorImg = R.drawable.zdp_ic_no_comments
                        noDataErrorImgDark = R.drawable.zdp_ic_no_comments_night
                        noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_conversation_header
                        noDataErrorDescRes = deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_errormsg_no_conversation_desc
                        )
                        onListSuccess(dataList)
                        checkDataAndInvokeOnFail(onFail, ZDPortalException(104, "No data"))
                    }
                }
            // Network errors reuse the same no-conversation visuals before the failure is passed
            // on.
            val onExceptionCallback: (ZDPortalException) -> Unit = {
                noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_conversation_header
                noDataErrorDescRes = deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_errormsg_no_conversation_desc
                )
                noDataErrorImg = R.drawable.zdp_ic_no_comments
                noDataErrorImgDark = R.drawable.zdp_ic_no_comments_night
                checkDataAndInvokeOnFail(onFail, it)
            }

            // Only the first page is read from the database, so the screen has content before the
            // network reply arrives.
            if (fromIdx == 1) {
                val threads = apiRepository.database.ticketThreadDAO().getTicketThreads(ticketId)
                val comments =
                    apiRepository.database.ticketCommentDAO().getTicketComments(ticketId)
                val combined: ArrayList<ConversationItem> = ArrayList()

                // Merges cached comments newer than each thread ahead of that thread
                var commentIndex = 0
                for (thread in threads) {
                    val threadTime = DeskCommonUtil.convertTimeToLong(thread.createdTime)
                    // The comment time is modifiedTime, or commentedTime when that is empty. If
                    // both lists are newest first, the result is too. For example, threads at 10
                    // and 5 with comments at 12, 7 and 3 give 12, thread 10, 7, thread 5, 3.
                    while (commentIndex < comments.size && DeskCommonUtil.convertTimeToLong((if (TextUtils.isEmpty(comments[commentIndex].modifiedTime)) comments[commentIndex].commentedTime else comments[commentIndex].modifiedTime)) > threadTime) {
                        combined.add(comments[commentIndex])
                        commentIndex++
                    }
                    combined.add(thread)
                }
                // Comments older than every thread go at the end.
                while (commentIndex < comments.size) {
                    combined.add(comments[commentIndex])
                    commentIndex++
                }
                if (combined.isNotEmpty()) {
                    // Cached data reports no further pages and isCache true, so it neither moves
                    // fromIdx nor sets the first thread.
                    onSuccess(combined, false, true)
                }
            }
            // Offset and page size for the server request; the page size matches the step of 20
            // applied to fromIdx.
            val map = hashMapOf<String, String>()
            map["from"] = fromIdx.toString()
            map["limit"] = "20"
            ZDPortalTicketsAPI.getTicketConversation(
                TicketConversationCallbackHandler(
                    apiRepository,
                    ticketId,
                    fromIdx,
                    onSuccess,
                    onExceptionCallback
                ),
                ticketId, map, true
            )
        }
    }

    /**
     * Builds one attachment entry per thread or comment attachment, carrying the ticket id, the
     * item id and type 4 for threads or 5 for comments. Resolution rows and items without
     * attachments give an empty list.
     */
    override fun getAttachmentData(patternData: ZPlatformContentPatternData): ArrayList<ZDPortalAttachmentData> {
        val attachments : ArrayList<ZDPortalAttachmentData> = arrayListOf()
        var attachments1 : List<ASAPAttachment>? = null
        var drawablePos1 = 4
        var id = ""
        (patternData.data as? TicketThreadEntity)?.let {
            attachments1 = it.attachments
            id = it.id
        }
        (patternData.data as? TicketCommentEntity)?.let {
            attachments1 = it.attachments
            drawablePos1 = 5
            id = it.id
        }
        attachments1?.forEach {
            val attachmentData = ZDPortalAttachmentData().apply {
                attachment = it
                attachId = ticketId
                attachId2 = id
                type = drawablePos1
            }
            attachments.add(attachmentData)
        }
        return attachments
    }

    /**
     * Adds action-specific data to the base bundle. Edit actions return a separate bundle built
     * from the current thread or comment, the CC flag, contacts and channel, so they do not get
     * the base bundle's entries.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when(actionKey){
            "commentDelete"->{
                bundle.putString("alertMsg",deskCommonUtil.getString(context,R.string.DeskPortal_Tickets_Label_delete_ticket_hint))
            }
            "editDraft","commentEdit"->{
                return TicketBinderUtil.getInstance(context).passDataToTicketReply(actionKey, ticketId, getCurrentThread(), getCurrentComment(), isCCEnabled, secondaryContacts, ticketChannel)
            }
            "onThreadMoreClick"->{
                // Draft menu with edit and send; the chosen key comes back through onResultData
                // under "onThreadMoreClick".
                val menuData = arrayListOf(ZDPActionField("editDraft",R.drawable.zdp_ic_action_edit,deskCommonUtil.getString(context,R.string.DeskPortal_Options_edit_draft)),
                    ZDPActionField("sendDraft",R.drawable.zdp_ic_action_send,deskCommonUtil.getString(context,R.string.DeskPortal_Options_send)))
                bundle.putString("menuData", gson.toJson(menuData))
            }
            "onCommentMoreClick"->{
                // The comment menu has edit and delete entries, each added only when there is no
                // configuration or it allows that action. With both disallowed, an empty menu is
                // sent.
                val menuData = arrayListOf<ZDPActionField>()
                if (RepositoryLocator.getInstance().ticketConfiguration == null || RepositoryLocator.getInstance().ticketConfiguration!!.isCommentEditAllowed){
                    menuData.add(ZDPActionField("commentEdit",R.drawable.zdp_ic_action_edit,deskCommonUtil.getString(context,R.string.DeskPortal_Options_edit)))
                }
                if (RepositoryLocator.getInstance().ticketConfiguration == null || RepositoryLocator.getInstance().ticketConfiguration!!.isCommentDeleteAllowed){
                    menuData.add(ZDPActionField("commentDelete",R.drawable.zdp_ic_action_delete,deskCommonUtil.getString(context,R.string.DeskPortal_Options_delete)))
                }
                bundle.putString("menuData", gson.toJson(menuData))
            }
        }
        return bundle
    }

    /**
     * Records the acted-on row before dispatch, so the thread and comment getters used by menus
     * and results refer to it. The thread tap expands or collapses; the two more taps open the
     * menu screen with the bundle from getBundle.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        val contentData = data as ZPlatformContentPatternData
        currentConversationData = contentData
        when (actionKey) {
            "setThreadContent" -> {
                getCurrentThread()?.let {
                    checkAndExpandThread(it,contentData)
                }
            }
            "onThreadMoreClick","onCommentMoreClick"->{
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().setRequestKey(actionKey).add().passData(getBundle(actionKey)).build()
                )
            }
        }
    }

    /**
     * Has three outcomes. Not loaded and idle: mark loading, show the loader and fetch. Loaded and
     * idle: flip isShowing and push the content, summary and attachment views in one update.
     * Loading: ignore the tap. For example, a first tap fetches, the next collapses and a third
     * expands again.
     */
    private fun checkAndExpandThread(item: TicketThreadEntity, data: ZPlatformContentPatternData) {
        val isLoading: Boolean = isLoadingMap.getOrElse(item.id) { false }
        val isLoaded: Boolean = isLoadedMap.getOrElse(item.id) { false }
        if (!isLoaded&&!isLoading) {
            isLoadingMap[item.id] = true
            progressViewMap[item.id]?.let {
                it.setHide(false)
                uiHandler?.updateData(data,it)
            }
            fetchThreadContent(data, item.id)
        } else if (!isLoading) {
            item.isShowing = !item.isShowing
            val dataList = arrayListOf<ZPlatformViewData>()
            contentViewMap[item.id]?.let {
                it.setHide(!item.isShowing)
                dataList.add(it)
            }
            descViewMap[item.id]?.let {
                it.setHide(item.isShowing)
                dataList.add(it)
            }
            attachViewMap[item.id]?.let {
                // Attachments stay hidden in the expanded state too when the thread has none.
                it.setHide(item.attachments.isNullOrEmpty() || !item.isShowing)
                dataList.add(it)
            }
            uiHandler?.updateData(data,dataList)
        }
    }

    /**
     * Null when the last acted-on row is not a thread.
     */
    private fun getCurrentThread() : TicketThreadEntity?{
        return currentConversationData?.data as? TicketThreadEntity
    }

    private fun getCurrentComment() : TicketCommentEntity?{
        return currentConversationData?.data as? TicketCommentEntity
    }

    /**
     * Fetches one thread's full content. On success it marks the thread loaded and shown, swaps
     * the row's data for the fetched entity and rebinds the row, so bindListItem sees content and
     * the expanded state.
     */
    private fun fetchThreadContent(patternData: ZPlatformContentPatternData, threadId: String) {
        val onThreadSuccess: (TicketThreadEntity) -> Unit = {
            isLoadingMap[threadId] = false
            isLoadedMap[threadId] = true
            it.isShowing = true
            patternData.data = it
            progressViewMap[threadId]?.let { data ->
                data.setHide(false)
                uiHandler?.updateData(patternData,data)

            }
            uiHandler?.updateData(patternData)
            }
        // On failure, isLoadingMap is reset for this thread, so checkAndExpandThread
        // can try this thread again.
        val onThreadException: (ZDPortalException) -> Unit = {
            isLoadingMap[threadId] = false
            progressViewMap[threadId]?.let {data->
                data.setHide(true)
                uiHandler?.updateData(patternData,data)
            }
            invokeOnFail(onFailState,it,true)
        }

        // Results arrive only through the two callbacks; the call itself yields Unit.
        return apiRepository.getThreadDetails(ticketId, threadId, onThreadSuccess, onThreadException)
    }

    /**
     * Places the thread HTML inside a "webContent" div, followed by a hidden "showhideoption"
     * element and an empty hidden "blockquote" div that page script can use.
     */
    private fun getTicketThreadContent(threadrResp: String): String {
        return "<div id=\"webContent\">"+threadrResp+"</div>\n" +
                "    <div id=\"showhideoption\"style='color: #4f4ee4;display:none;'class=\"dotoption\" onclick=\"showOrHideBlockContent()\">...</div>\n" +
                "    <div id=\"blockquote\" style='display: none;'></div>"
    }

    /**
     * Expansion waits until rendering, because checkAndExpandThread needs the loader and content
     * views that bindListItem stores.
     */
    override fun onListRendered() {
        super.onListRendered()
        firstThreadData?.let { d->
            (d.data as? TicketThreadEntity)?.let {
                checkAndExpandThread(it,d)
            }
        }
    }
    /**
     * Always true, so the base binder caches list items for this screen.
     */
    override fun isItemCacheNeeded(): Boolean {
        return true
    }

    /**
     * Routes results. Menu choices open the alert or editor screens, or send a draft. Contact
     * updates replace the contact list, and a delete confirmation deletes the current comment.
     * Only editor and resolution results fall through to the add or edit handling below.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when(requestKey){
            "onCommentMoreClick"->{
                // A result without a selected menu entry is ignored.
                val action = data?.getString("selectedMenu") ?: return
                when(action){
                    "commentDelete"->{
                        fieldAction = action
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke().passOn().setRequestKey(action).add().setNavigationKey("asapAlertDialogScreen").passData(getBundle(action)).build()
                        )
                    }
                    "commentEdit"->{
                        fieldAction = action
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke().passOn().setRequestKey(action).add().setNavigationKey("ticketCommentEditorScreen").passData(getBundle(action)).build()
                        )
                    }
                }
                return
            }
            "commentEdit","ticketResolution","editDraft"->{
                // Added or edited conversation is handled below
            }
            "contactsDataToConversation"->{
                val contactsData = data?.getString("contactsData") ?: return
                secondaryContacts.clear()
                secondaryContacts.addAll(gson.fromJson(contactsData,object : TypeToken<ArrayList<ASAPContact>>() {}.type))
                return
            }
            "commentDelete"->{
                val res = data?.getString("alertRes")
                // Only the alert's OK result deletes; any other answer leaves the comment.
                if (res=="zdp_alert_ok") {
                    deleteComment()
                }
                return
            }
            "onThreadMoreClick"->{
                val action = data?.getString("selectedMenu") ?: return
                when(action){
                    "editDraft"->{
                        fieldAction = action
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke().passOn().setRequestKey(action).add().setNavigationKey("ticketReplyEditorScreen").passData(getBundle(action)).build()
                        )
                    }
                    "sendDraft" -> {
                        checkAndSendDraft()
                    }
                }
                return
            }
            else -> return
        }

        // Results without "addEditRes" carry no conversation to apply.
        if (data == null || data.getString("addEditRes") == null){
            return
        }

        // A missing convType is treated as a comment; eventType 1 means edit, and anything else
        // means add.
        val convType = data.getInt("convType", 1)
        val eventType = data.getInt("eventType", 0)
        val isEdit = eventType == 1
        val conv = data.getString("conversation","")
        // 1 when a resolution row occupies the top, so new items go just below it.
        val extraCount = if (ticketRes==null) 0 else 1

        when(convType){
            0 -> {
                // The thread arrives collapsed, so setFirstThread below expands it, fetching
                // content if not yet loaded.
                val reply = gson.fromJson(conv, TicketThreadEntity::class.java)
                reply.type = "thread"
                reply.isShowing = false

                if (isEdit){
                    attachmentsBridge.remove(reply.id)
                    // The old row is removed through currentConversationData first. removalSuccess
                    // turns true only when a UI handler exists; otherwise the row saved in
                    // threadViewDataMap is tried.
                    var removalSuccess = false
                    currentConversationData?.let { dt1 ->
                        currentListData.removeAll(currentListData.filter { it.uniqueId == dt1.uniqueId })
                        uiHandler?.let { handler ->
                            handler.removeData(dt1)
                            removalSuccess = true
                        }
                    }
                    if (!removalSuccess) {
                        threadViewDataMap[reply.id]?.let { dt ->
                            currentListData.removeAll(currentListData.filter { it.uniqueId == dt.uniqueId })
                            uiHandler?.removeData(dt)
                        }
                    }
                }
                // Clears an error or empty state before the first real row is inserted.
                if (isErrorShowing){
                    uiHandler?.clearData()
                }
                val dt = ZPlatformContentPatternData(reply.id, reply, "threadHolder")
                // Caps the index at the list size. For example, an empty list with a resolution
                // set gives 0, not 1.
                val insertPos = minOf(extraCount, currentListData.size)
                currentListData.add(insertPos, dt)
                uiHandler?.insertData(dt, insertPos)
                uiHandler?.scrollToPosition(insertPos, true)
                // Keeps the server offset in step with the extra item now shown, so the next page
                // does not repeat it.
                fromIdx += 1
                // Notifies the parent and asks for a refresh unless the reply is a draft.
                setFirstThread(reply,dt)
                return
            }
            1 ->{
                val comment = gson.fromJson(conv, TicketCommentEntity::class.java)
                comment.type = "comment"
                if (isEdit) {
                    attachmentsBridge.remove(comment.id)
                    // Edited comments replace their row in place after the old attachments bridge
                    // is dropped.
                    uiHandler?.updateData(ZPlatformContentPatternData(comment.id, comment, "commentHolder"))
                } else {
                    if (isErrorShowing){
                        uiHandler?.clearData()
                    }
                    val dt = ZPlatformContentPatternData(comment.id, comment, "commentHolder")
                    val insertPos = minOf(extraCount, currentListData.size)
                    currentListData.add(insertPos, dt)
                    uiHandler?.insertData(dt, insertPos)
                    uiHandler?.scrollToPosition(insertPos, true)
                    fromIdx += 1
                }
            }
        }
    }

    /**
     * Sends the draft held in currentConversationData. When its content has not been fetched yet,
     * the thread details are loaded first.
     */
    private fun checkAndSendDraft(){
        getCurrentThread()?.let {
            if (it.content !=null){
                sendDrat(it)
            }
            else{
                apiRepository.getThreadDetails(ticketId,it.id,{
                    sendDrat(it)
                },{

                })
            }
        }
    }

    /**
     * Publishes a draft by updating it with isDraft false, its content and the ids of its
     * attachments. On success it shows a toast and removes the draft row the way onResultData
     * removes an edited thread. It then tells the parent the ticket is not closed, inserts the
     * returned thread below any resolution row and reports it as the first thread.
     */
    private fun sendDrat(thread:TicketThreadEntity){
        val bodyMap = hashMapOf<String, Any>()
        bodyMap["isDraft"] = false
        bodyMap["content"] = thread.content
        val attachIds = DeskCommonUtil.getInstance().getAttachmentIdsListToSend(thread.attachments)
        bodyMap["uploads"] = attachIds
        ZDPortalTicketsAPI.updateThread(
            ThreadDetailsLoadCallback(apiRepository,{
                uiHandler?.showToast(deskCommonUtil.getString(context,R.string.DeskPortal_Toastmsg_reply_added_success))
                var removalSuccess = false
                currentConversationData?.let { dt ->
                    currentListData.removeAll(currentListData.filter { it.uniqueId == dt.uniqueId }.toSet())
                    uiHandler?.let { handler ->
                        handler.removeData(dt)
                        removalSuccess = true
                    }
                }
                if (!removalSuccess) {
                    threadViewDataMap[it.id]?.let { dt ->
                        currentListData.removeAll(currentListData.filter { it.uniqueId == dt.uniqueId }.toSet())
                        uiHandler?.removeData(dt)
                    }
                }
                navHandler?.setParentResult("isClosed", Bundle().apply { putBoolean("isClosed", false) })
                val extraCount = if (ticketRes == null) 0 else 1
                val dt = ZPlatformContentPatternData(it.id, it, "threadHolder")
                currentListData.add(extraCount, dt)
                uiHandler?.insertData(dt, extraCount)
                setFirstThread(it, dt)
            },thread.id){

                uiHandler?.showToast(deskCommonUtil.getString(context,R.string.DeskPortal_Toastmsg_reply_added_failure))
            },
            ticketId,
            thread.id, bodyMap, null
        )
    }

    /**
     * Deletes the current comment on the server. On success it drops it from the map and the list
     * and moves the offset back by one. When no conversations remain, it resets to page 1 and
     * refreshes. On failure it shows a message only when checkAndGetErrorMsg returns one.
     */
    private fun deleteComment(){
        getCurrentComment()?.let {
            ZDPortalTicketsAPI.deleteTicketComment(
                    CommentDeleteCallbackHandler(
                            apiRepository,
                            it.id,
                            {
                                conversationMap.remove(it.id)
                                currentConversationData?.let { dt->
                                    currentListData.removeAll(currentListData.filter { it.uniqueId == dt.uniqueId })
                                    uiHandler?.removeData(dt)
                                    // Undoes the earlier +1, so the next page offset skips no
                                    // server item.
                                    fromIdx -= 1
                                }
                                if (conversationMap.isEmpty()){
                                    fromIdx = 1
                                    uiHandler?.refresh()
                                }
                                uiHandler?.showToast(deskCommonUtil.getString(context, R.string.DeskPortal_Toastmsg_comment_delete_success))
                            },
                            {
                                zdpCommonUtil.checkAndGetErrorMsg(it,R.string.DeskPortal_Toastmsg_comment_delete_failure)?.let {msg->
                                    uiHandler?.showToast(msg)
                                }
                            }
                    ), ticketId, it.id, null
            )
        }
    }

    /**
     * Sends the thread to the parent as JSON. needRefresh is true only for a non-draft with a row,
     * so page loading, which passes null, never requests a refresh. With a row, a collapsed thread
     * is also expanded.
     */
    private fun setFirstThread(thread: TicketThreadEntity, threadPatternData: ZPlatformContentPatternData?){
        firstThreadSet = true
        navHandler?.setParentResult("firstThread", Bundle().apply {
            putString("firstThread", gson.toJson(thread))
            putBoolean("needRefresh",threadPatternData!=null && !thread.isDraft)
        })
        threadPatternData?.let {
            if (!thread.isShowing){
                checkAndExpandThread(thread, it)
            }
        }
    }
}
