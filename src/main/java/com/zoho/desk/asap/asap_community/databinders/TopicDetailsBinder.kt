/*
 * Runs the community topic detail screen: it reads the launch arguments, loads the topic from a
 * serialized copy or through CommunityRepository, and may first resolve the topic's category and
 * parent category to check that the topic may be shown. initialize must run first, because it sets
 * topicId, the lock and permission flags and topicData, reports a launch event and asks the UI
 * handler to render the three segments. The bind methods then read that state and keep references
 * to some items (like, reply, follow, stats) so later callbacks can update them in place. User
 * actions arrive in doPerform. Screens opened with a request key return through onResultData under
 * the same key, with arguments built by getBundle, and there the binder updates topicData, the
 * counters and needRefresh.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicTag
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.localdata.DeskCommunityDatabase
import com.zoho.desk.asap.asap_community.repositorys.CategoryDownloadCallback
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.repositorys.FollowSuccessCallback
import com.zoho.desk.asap.asap_community.repositorys.TopicVoteCallback
import com.zoho.desk.asap.asap_community.utils.CommunityConfigHolder
import com.zoho.desk.asap.common.databinders.ZDPortalAttachmentsBridge
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import java.util.ArrayList

/**
 * Passes ZDPCommonConstants.COMMUNITY_ID to the base details binder. Every other value comes from
 * the arguments given to initialize or from the loaded topic.
 */
class TopicDetailsBinder(context: Context) : ZDPortalDetailsBinder(
    context,
    ZDPCommonConstants.COMMUNITY_ID
) {
    /**
     * Holds "-1" until the arguments supply an id. invokeSuccess then replaces it with the loaded
     * topic's id, so a launch by permalink still votes, follows, deletes and builds bundles with
     * the real id.
     */
    private var topicId = "-1"
    /**
     * Created on the first bind of zpRecentParticipantList. onResultData checks isInitialized
     * before it refreshes this binder.
     */
    private lateinit var participantsBinder: CommunityParticipantsBinder
    /**
     * Lock state of the topic itself, copied from the loaded topic in invokeSuccess. The launch
     * argument sets isLocked instead, and the vote, follow and more-menu checks, and the bundle
     * sent to other screens, test both flags.
     */
    private var isTopicLocked = false
    /**
     * Comes from the communityPermission argument and stays true when that argument is missing.
     * getBundle passes it on to screens opened from here.
     */
    var hasPermToRespond = true
    private var actionType = ""


    //view elements
    private var likeIconView: ZPlatformViewData? = null
    /**
     * These item references are filled while the bind methods run and stay null until their key is
     * bound. That is why every later use goes through ?.let. Callbacks change them and push only
     * that item back through uiHandler, so the whole screen does not need to be bound again.
     */
    private var likeCountView: ZPlatformViewData? = null
    private var repliesCountView: ZPlatformViewData? = null
    private var followView: ZPlatformViewData? = null
    private var statsLikeCountView: ZPlatformViewData? = null
    private var statsRepliesCountView: ZPlatformViewData? = null
    private var statsView: ZPlatformViewData? = null
    private var statsIcon: ZPlatformViewData? = null
    private var showMoreViewData: ZPlatformViewData? = null
    private var stickyPostViewData: ZPlatformViewData? = null
    private var relatedArticlesView: ZPlatformViewData? = null
    private var participantsHolderData: ZPlatformViewData? = null

    /**
     * Blocks a second zpThumpsUp vote. invokeSuccess takes it from the loaded topic, and the vote
     * success callback sets it to true.
     */
    private var isVoted = false
    /**
     * Only picks the event source reported at launch.
     */
    private var isFromSearch = false
    /**
     * Set when either the isLocked or the communityPermission argument is missing.
     * getZPlatformHeaderData then resolves the category before it shows the topic.
     */
    private var isNeedToFetchCategory = false
    /**
     * Read once in initialize. The vote, follow and more-menu checks ask prefUtil again each time
     * they run.
     */
    private var isUserSignedIn: Boolean = false
    /**
     * The current topic. It starts from the topicData argument, is replaced by invokeSuccess and
     * by the topicEdit result, and getBundle serializes it for other screens.
     */
    private var topicData: TopicEntity? = null
    /**
     * Comes from the isLocked launch argument, which must hold a Boolean when present.
     */
    var isLocked = false
    /**
     * When non-empty, the topic is fetched by this permalink instead of by topicId, and the launch
     * event reports a permalink source.
     */
    private var topicPermaLink: String? = null
    /**
     * Only its presence matters for the launch source. It is also the subject sent with the reply,
     * like and edit events.
     */
    private var topicSubject:String? = null
    /**
     * Preview mode shows the send action, hides the like/comment bar, stats, follow, more menu and
     * sticky posts, shows a "seconds ago" time, and skips the header fetch when content is already
     * present.
     */
    private var isTopicPreview = false

    /**
     * Both flags are computed in invokeSuccess and only read in bindItems. They decide whether the
     * ticket id and the status label are shown.
     */
    private var canShowTicketID = false
    private var canShowStatusLabel = false

    /**
     * Built once, on the first bind of zpStickyPostGridView, and never in preview mode.
     */
    private lateinit var stickyPostBinder: TopicListBinder
    /**
     * Stays null unless the knowledge base is available. bindItems then passes null as the list
     * bridge.
     */
    private var relatedArticlesBinder: TopicRelatedArticlesBinder? = null
    /**
     * Assigned in initialize. It is used to store a new comment count returned from the reply
     * screen.
     */
    private lateinit var communityDB: DeskCommunityDatabase

    private var isCategoryFollowing = false

    /**
     * Shared repository used to fetch the topic, to reach the category DAO and to delete the
     * topic. The vote and follow callbacks also receive it.
     */
    private val communityRepository = CommunityRepository.factory.getInstance(context)

    /**
     * Reads every launch argument into fields, reports the launch event, signals success and then
     * asks for the top, container and bottom segments to render.
     */
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, detailUIHandler, navigationHandler)
        communityDB = DeskCommunityDatabase.getInstance(context)
        needToPassDataOnBackPress = true
        isUserSignedIn = ZohoDeskPrefUtil.getInstance(context).isUserSignedIn
        arguments?.let {
            // The Kotlin type here is String?, so the elvis operator keeps the current value when
            // the bundle holds an explicit null.
            topicId = it.getString("communityTopicId", "-1")
                ?: topicId
        }
        arguments?.let {
            isFromSearch = it.getBoolean(ZDPCommonConstants.BUNDLE_KEY_IS_GLOBAL_SEARCH, false)
        }
        // Only whether the key is present matters. A missing key, rather than a false value, makes
        // the header load check the category.
        arguments?.get("isLocked")?.let {
           isLocked = it as Boolean
        } ?: run {
            isNeedToFetchCategory = true
        }
        arguments?.let {
            isCategoryFollowing = it.getBoolean("isCategFollowing")
        }
        // Deserializes only while topicData is still null, so a topic already held is not replaced
        // by the argument copy.
        arguments?.getString("topicData")?.let { serializedData ->
            if (topicData == null) {
                topicData = gson.fromJson(
                    serializedData,
                    TopicEntity::class.java
                )
            }
        }
        arguments?.let {
            isTopicPreview = it.getBoolean("isPreview", false)
        }
        // Same rule as isLocked: if either key is missing, isNeedToFetchCategory becomes true.
        arguments?.get("communityPermission")?.let {
            hasPermToRespond = it as Boolean
        } ?: run {
            isNeedToFetchCategory = true
        }
        arguments?.getString("kbPermaLink")?.let {
            topicPermaLink = it
        }
        arguments?.getString("topicSubject")?.let{
            topicSubject = it
        }
        // The source is chosen in this order: search, then permalink, then subject, then topic id.
        // For example, a launch that carries both a permalink and a subject reports
        // TOPIC_LAUNCH_WITH_PERMA_LINK.
        val fromType: ZDeskEvents.SourceOfTheEvent? = if (isFromSearch) {
            ZDeskEvents.SourceOfTheEvent.FROM_SEARCH
        } else if (topicPermaLink != null) {
            ZDeskEvents.SourceOfTheEvent.TOPIC_LAUNCH_WITH_PERMA_LINK
        } else if (topicSubject != null) {
            ZDeskEvents.SourceOfTheEvent.TOPICS_LIST
        } else{
            ZDeskEvents.SourceOfTheEvent.TOPIC_LAUNCH_WITH_TOPIC_ID
        }
        // Only a launch from the topics list reports the topic id and subject
        val isFromTopicsList = fromType == ZDeskEvents.SourceOfTheEvent.TOPICS_LIST
        triggerAnEvent(
            ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS,
            ZDeskEvents.Event.LAUNCH,
            fromType,
            null,
            if (isFromTopicsList) topicId else null,
            if (isFromTopicsList) topicSubject else null
        )
        // Success is signalled before the title is set and the segments are rendered. The header
        // content is loaded separately, in getZPlatformHeaderData.
        onSuccess()
        screenTitle =
            deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_community_title)
        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.container)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
        navHandler?.subscribeForResult("topicCommentAction")
    }

    /**
     * The send action in the top bar is visible only in preview mode, where it gets its label and
     * send icon. onSendClick handles the tap.
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        for (item in items) {
            when (item.key) {
                "zpsend" -> {
                    item.isHide = !isTopicPreview
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_send))
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_action_send
                        )
                    )
                }
            }
        }
        return items
    }

    /**
     * Delivers the topic for the header. It uses the held topic when that is enough, otherwise
     * fetches it. When arguments were missing at launch, it resolves the category before passing
     * the topic on.
     */
    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData?) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {

        // A fetch is skipped only when topicData has content and is either a preview or already
        // fetched. For example, a topic passed from a list with content but isDetailsFetched false
        // is fetched again, while a preview topic with content is not.
        val needToFetchTopic = !(topicData != null && topicData?.content != null &&
                (isTopicPreview || topicData!!.isDetailsFetched))

        if (needToFetchTopic) {
            val topicId = this.topicId
            // With a non-empty permalink, the permalink is sent as the identifier with the flag
            // true. Otherwise topicId is sent with the flag false.
            communityRepository.fetchTopicDetails(
                if (!TextUtils.isEmpty(topicPermaLink)) topicPermaLink!! else topicId,
                !TextUtils.isEmpty(topicPermaLink),
                { topic, isSuccess ->
                    if (isNeedToFetchCategory) { fetchCategoryAndCheckPermissions(topic, topicPermaLink != null || topicSubject == null,TopicDetailsCallback(this@TopicDetailsBinder,isSuccess,topic,onHeaderSuccess),ServerErrorHandler(this@TopicDetailsBinder,onFail)) }
                    else{
                        // needRefresh takes the flag that the repository reports, while the topic
                        // is passed on either way.
                        needRefresh = isSuccess
                        invokeSuccess(topic,onHeaderSuccess)
                    }
                },
                { invokeOnFail(onFail, it) }
            )
        }
        else{
            // The !! is safe here: needToFetchTopic is false only when topicData is non-null.
            invokeSuccess(topicData!!,onHeaderSuccess)
        }


    }

    /**
     * Finds the topic's category in the local database or from the API, checks it against the
     * configured community category and department, and for a child category merges in the
     * parent's lock. Any rejection or download failure is reported as dataError.
     */
    private fun fetchCategoryAndCheckPermissions(topic: TopicEntity?, forceFetch: Boolean, onCategory: (CommunityCategoryEntity)->Unit, onError: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit){
        // Wraps the category API call in CategoryDownloadCallback with the repository and the two
        // callbacks.
        val fetchCategory: (String?, (CommunityCategoryEntity) -> Unit, (ZDPortalException) -> Unit) -> Unit = { id, onSuccess, onFail ->
            ZDPortalCommunityAPI.getCommunityCategory(CategoryDownloadCallback(communityRepository,onSuccess, onFail), id, null)
        }
        // Accepts the category when its id is the configured category id, or when no department is
        // set and it has no parent. With a department set, the parent must be the configured
        // category, or dataError follows. Example: configured "A", topic category "B" with parent
        // "A" and a department set, so B passes to the parent lookup.
        val checkPermission: (CommunityCategoryEntity) -> Unit = checkPermission@{ categ ->
            if (categ.id != prefUtil.getCommunityCategoryId()) {
                if (!prefUtil
                        .getDepartmentId()
                        .isNullOrBlank() || categ.parentCategoryId != null
                ) {
                    if (categ.parentCategoryId != prefUtil.getCommunityCategoryId() && !prefUtil.getDepartmentId().isNullOrBlank()
                    ) {
                        onError(ZPUIStateType.dataError)
                        return@checkPermission
                    }

                    // Only one parent level is looked up. The parent is downloaded when forceFetch
                    // is set or it is not cached, and CategoryLockUpdater then receives the child
                    // category.
                    val pCateg =
                        communityRepository.database.deskCommunityCategoryDAO().getCategory(categ.parentCategoryId)
                    if (forceFetch || pCateg == null) {
                        fetchCategory(categ.parentCategoryId, CategoryLockUpdater(onCategory,categ) , DataErrorNotifier(onError))
                    } else {
                        // A cached parent's lock spreads to the child. For example, parent locked
                        // and child unlocked makes the child locked.
                        categ.isLocked = pCateg.isLocked || categ.isLocked
                        onCategory(categ)
                    }
                    return@checkPermission
                }
                onCategory(categ)
            } else {
                onCategory(categ)
            }

        }



        val localCateg = communityRepository.database.deskCommunityCategoryDAO().getCategory(topic?.categoryId)
        // A cached category is used only when forceFetch is false. Every download failure becomes
        // dataError, whatever the exception.
        if(forceFetch || localCateg == null) fetchCategory(topic?.categoryId, { checkPermission(it) }, { onError(ZPUIStateType.dataError) }) else checkPermission(localCateg)
    }

    /**
     * Makes the given topic the current one: it rebuilds the attachment data, records the lock,
     * vote and label state, and hands the topic to the header as pattern data keyed by the topic
     * id.
     */
    fun invokeSuccess(it: TopicEntity, onHeaderSuccess: (ZPlatformContentPatternData) -> Unit) {
        topicId = it.id

        // Each attachment is wrapped with the topic id as attachId, no second id and type 2. The
        // attachments bridge in bindItems is built with the same type.
        val attachmentDataList = arrayListOf<ZDPortalAttachmentData>()
        it.attachments?.forEach {
            val attachmentData = ZDPortalAttachmentData()
            attachmentData.attachment = it
            attachmentData.attachId = topicId
            attachmentData.attachId2 = null
            attachmentData.type = 2
            attachmentDataList.add(attachmentData)
        }
        attachmentData = attachmentDataList


        topicData = it
        // Marking the topic as fetched lets the next getZPlatformHeaderData call reuse it without
        // a new request, as long as its content is non-null.
        it.isDetailsFetched = true

        // Sets the inherited search category field to the topic's category.
        currentCommunitySearchCategory = it.categoryId

        isTopicLocked = it.isLocked
        isVoted = it.isVoted

        // The ticket id is shown only to the topic's creator, and only when a ticket number
        // exists.
        canShowTicketID =
            (topicData?.creator?.id == prefUtil.getCurrentUserID() && topicData?.ticket?.number != null)
        // The status label is shown for topics awaiting approval, or when a label other than
        // "NOSTATUS" is set. Example: status "PUBLISHED" with label "NOSTATUS" gives false.
        canShowStatusLabel = (((topicData?.status == "AWAITINGAPPROVAL") || (topicData?.label != null && topicData?.label != "NOSTATUS"))  )

        onHeaderSuccess(ZPlatformContentPatternData(uniqueId = it.id, data = it))
    }


    /**
     * Handles taps after the base class. Navigations that set a request key come back through
     * onResultData under that key. Those without one, such as the creator info and followers
     * screens, return nothing here.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "zpMoreIcon" -> {
                // The menu screen receives the edit and delete entries from
                // getBundle("zpMoreIcon"). The chosen entry returns under the "zpMoreIcon" key.
                navHandler?.startNavigation(
                    ZPlatformNavigationData()
                        .setRequestKey(actionKey)
                        .add()
                        .passData(getBundle(actionKey))
                        .build()
                )
            }

            "onInfoClick" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData().add()
                        .passData(Bundle().apply {
                            // The creator is sent as JSON, or as a JSON null when no topic is
                            // held.
                            putString("userData", gson.toJson(topicData?.creator))
                        })
                        .build()
                )
            }

            "zpStickyPostShowMoreActionClicked" -> {
                // Opens the full sticky-post list with the category and list type set in
                // getBundle.
                navHandler?.startNavigation(
                    ZPlatformNavigationData()
                        .add()
                        .setNavigationKey("communityTagsTopicListScreen")
                        .passData(getBundle(actionKey))
                        .build()
                )
            }


            "zpSubmitRequestButtonClicked" -> {
                // The submit-request and chat buttons only report click events, using the held
                // topic's subject.
                triggerAnEvent(
                    ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS,
                    ZDeskEvents.Event.CLICK,
                    null,
                    ZDeskEvents.ActionName.SUBMIT_TICKET_CLICK,
                    topicId,
                    topicData?.subject
                )
            }

            "zpChatWithAIBotButtonClicked" -> {
                triggerAnEvent(
                    ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS,
                    ZDeskEvents.Event.CLICK,
                    null,
                    ZDeskEvents.ActionName.LIVE_CHAT_CLICK,
                    topicId,
                    topicData?.subject
                )
            }

            "zpReplyIconClicked" -> {
                // This event sends the launch-argument subject, not topicData's subject. The reply
                // screen returns the new comment count under this request key.
                triggerAnEvent(
                    ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS,
                    ZDeskEvents.Event.CLICK,
                    null,
                    ZDeskEvents.ActionName.COMMUNITY_TOPIC_REPLY_CLICK,
                    topicId,
                    topicSubject
                )
                navHandler?.startNavigation(
                    ZPlatformNavigationData()
                        .add()
                        .setRequestKey(actionKey)
                        .passData(getBundle(actionKey))
                        .build()
                )
            }

            "zpThumpsUp" -> {
                // A vote is ignored when either lock is set, the user is not signed in, or a vote
                // was already recorded.
                if (isLocked || isTopicLocked || !prefUtil.isUserSignedIn || isVoted) return
                // The local copy of the id is what the API call and TopicVoteCallback receive.
                val topicId = this.topicId
                // Passed to TopicVoteCallback. It bumps the count by one, for example "4" to "5".
                // If likeCount is not numeric, updatedLike stays empty and the topic's own count
                // is left unchanged, while isVoted still becomes true.
                val updateUI:()->Unit = {
                    needRefresh = true
                    isVoted = true
                    var updatedLike = ""
                    topicData?.likeCount?.toIntOrNull()?.let {
                        updatedLike = (it + 1).toString()
                        topicData?.isVoted = true
                        topicData?.likeCount = updatedLike
                    }
                    val list = arrayListOf<ZPlatformViewData>()
                    likeIconView?.let {
                        it.setImageData(
                            placeHolderIcon = deskCommonUtil.getDrawable(
                                context,
                                R.drawable.zdp_ic_thumbs_up_fill
                            )
                        )
                        list.add(it)
                    }
                    likeCountView?.let {
                        it.setData(updatedLike)
                        list.add(it)
                    }
                    statsLikeCountView?.let {
                        it.setData(updatedLike)
                        uiHandler?.updateSegmentItemUI(ZPSegmentType.container,it)
                    }
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS,
                        ZDeskEvents.Event.CLICK,
                        null,
                        ZDeskEvents.ActionName.COMMUNITY_LIKE,
                        this.topicId,
                        topicSubject
                    )
                    uiHandler?.updateSegmentItemUI(ZPSegmentType.bottomNavigationBar, list)
                }
                // The failure lambda given to TopicVoteCallback is empty, so the UI keeps its
                // current state when the vote fails.
                ZDPortalCommunityAPI.voteTopic(
                    TopicVoteCallback(updateUI, communityRepository,topicId, { }),
                    topicId, null
                )
            }

            "zpFollowButtonClicked" -> {

                // oldTopic is the same object as topicData, so after updateFollow it already holds
                // the new isFollowing. When onError negates it, the pre-tap value comes back. For
                // example, not following, then a tap gives "unfollow", and a failure gives back
                // "follow".
                val oldTopic = topicData ?: return
                val shouldFollow = !oldTopic.isFollowing

                // The button changes before the request is sent, and onError undoes the change.
                updateFollow(isFollow = shouldFollow)

                val topicId = this.topicId

                // notifyMe flips only when the request succeeds. The event uses the id and subject
                // of the topic as it was when tapped.
                val updateUI: () -> Unit = {
                    topicData?.notifyMe = !oldTopic.notifyMe
                    needRefresh = true
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS,
                        ZDeskEvents.Event.CLICK,
                        null,
                        ZDeskEvents.ActionName.COMMUNITY_FOLLOW,
                        oldTopic.id,
                        oldTopic.subject
                    )
                }

                val onError: (ZDPortalException) -> Unit = { exception ->
                    updateFollow(isFollow = !oldTopic.isFollowing)
                    zdpCommonUtil.checkAndGetErrorMsg(
                        exception,
                        serverErrorHeaderRes
                    )?.let { msg -> uiHandler?.showToast(msg) }
                }

                // One listener serves both the follow and the unfollow call.
                val listener = FollowSuccessCallback(updateUI, communityRepository, topicId, onError)

                if (shouldFollow) {
                    ZDPortalCommunityAPI.followTopic(listener, topicId, null)
                } else {
                    ZDPortalCommunityAPI.unFollowTopic(listener, topicId, null)
                }
            }


            "zpTopicStatsIconClicked" -> {
                // Toggles the stats holder. The icon is a down arrow when the holder is hidden and
                // an up arrow when it is shown, matching the down arrow set at bind time. Both
                // items go out in one header update.
                val arrayList = arrayListOf<ZPlatformViewData>()
                statsView?.let {
                    it.isHide = !it.isHide
                    arrayList.add(it)
                }
                statsIcon?.let { icon ->
                    icon.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            if (statsView?.isHide == true) R.drawable.zdp_ic_down_arrow else R.drawable.zdp_ic_up_arrow
                        )
                    )
                    arrayList.add(icon)
                }
                uiHandler?.updateHeaderItemUI(arrayList)
            }

            "zpFollowersClicked" -> {
                // The participants screen gets the topic id and its title. No request key is set,
                // so no result returns.
                navHandler?.startNavigation(
                    ZPlatformNavigationData.Builder()
                        .add()
                        .passData(Bundle().apply {
                            putString("topicId", topicId)
                            putString(
                                "screenTitle",
                                deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Community_Title_participants
                                )
                            )
                        })
                        .build()
                )
            }

            "onSendClick" -> {
                // Leaving the preview returns the result key "preivewRes" with value
                // "zdp_alert_ok" under the inherited reqKey.
                navHandler?.setResultAndFinish(reqKey, Bundle().apply {
                    putString("preivewRes", "zdp_alert_ok")
                })
            }
        }
    }

    /**
     * Called only after the delete alert is confirmed. On success it shows a toast, marks
     * needRefresh and goes back. On failure it shows the server message or the delete-failure
     * string.
     */
    private fun deleteTopic() {
        communityRepository.deleteTopic(topicId, topicData?.categoryId, false,
            sc@{
                uiHandler?.showToast(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Toastmsg_topic_deleted
                    )
                )
                needRefresh = true
                navHandler?.onBackPressed()
            },
            fl@{
                zdpCommonUtil.checkAndGetErrorMsg(
                    it,
                    R.string.DeskPortal_Toastmsg_topic_delete_failure
                )?.let { msg ->
                    uiHandler?.showToast(msg)
                }
            }
        )
    }

    /**
     * Keeps the like icon, like count and reply count items so the vote and reply results can
     * update them. The whole like/comment bar is hidden in preview mode.
     */
    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindBottomNavigation(items)
        for (item in items) {
            when (item.key) {
                "zpThumpsUpIcon" -> {
                    likeIconView = item
                    // The icon starts filled only if the held topic is already voted.
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            if (topicData?.isVoted == true) R.drawable.zdp_ic_thumbs_up_fill else R.drawable.zdp_ic_thumbs_up
                        )
                    )
                }

                "zpThumpsUpCount" -> {
                    likeCountView = item
                    item.setData(topicData?.likeCount)
                }

                "zpReplyIcon" -> {
                    item.setImageData(
                        placeHolderIcon =
                        deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_comment)
                    )
                }

                "zpReplyCount" -> {
                    repliesCountView = item
                    item.setData(topicData?.commentCount)
                    // A missing comment count counts as 0, so the reply count is hidden. Any count
                    // of 1 or more shows it.
                    item.isHide = (topicData?.commentCount?.toInt() ?: 0) <= 0
                }

                "likeCommentHolder" -> {
                    item.isHide = isTopicPreview
                }

                else -> {}
            }
        }
        return items
    }

    /**
     * Binds the container items from the pattern data's topic, which may be null. Several list
     * binders are created once and reused across binds. Most hide rules treat an unknown topic as
     * "show".
     */
    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val topic = data.data as? TopicEntity
        // The submit-ticket and live-chat holders are handled by the base class before the keys
        // below are processed.
        bindSubmitTicketLiveChatHolder(items)
        items.forEach { item ->
            when (item.key) {
                "zpUserImage" -> {
                    val placeHolderText =
                        deskCommonUtil.getPlaceHolderText(topic?.creator?.name?.toString())
                    item.setImageData(placeHolderText, null, topic?.creator?.photoURL, null)
                }

                "zpUserLabel" -> {
                    val label = topic?.creator?.label

                    if(label != null)
                    // The label's text colour must be a colour string that Color.parseColor
                    // accepts. Without a label, the item is hidden.
                    item.setData(label.name)?.apply { dataColor = Color.parseColor(label.preferences.textColor) }
                    else item.isHide = true
                }

                "zpUserLabelHolder" -> {
                    val label = topic?.creator?.label

                    if(label != null) {
                        item.apply { dataColor = Color.parseColor(label.preferences.bgColor) }
                        // A shape equal to "rectangle" in any case gives "Rectangle". Any other or
                        // missing shape gives "Rounded".
                        item.conditionalValue = (
                            "${if (label.preferences.shape?.lowercase() == "rectangle") "Rectangle" else "Rounded"}"
                        )
                    }
                    else item.isHide = true
                }

                "zpCreatorName" -> {
                    item.setData(topic?.creator?.name)
                }

                "zpTitle" -> {
                    val subject = topic?.subject
                    if (subject != null)
                        item.setData(subject.trim())
                    else
                        item.setData(null)
                }

                "zpLikeHolder" -> {
                    // Hidden only when the count parses to exactly 0. A null topic or count
                    // compares as not equal to 0, so the holder stays visible.
                    item.isHide = topic?.likeCount?.toInt() == 0
                }
                "zpContent" -> {
                    // The content is rendered as HTML by a web view binder, with the inherited
                    // onContentLoaded callback.
                    item.setWebViewDataBridge(
                        ZDPortalWebViewBinder(
                            context,
                            topic?.content,
                            onContentLoadedCallback = onContentLoaded
                        )
                    )
                }

                "zpOtherInfoHolder" -> {
                    otherItemsHolder = item
                }


                "zpViewsLabel" -> {
                    item.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_Label_views
                        )
                    )
                }

                "zpTicketId" -> {
                    // Uses the flag computed in invokeSuccess. The ticket number fills the
                    // TicketID format string.
                    if (canShowTicketID) {
                        item.setData(
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Options_TicketID,
                                topic?.ticket?.number
                            )
                        )
                    } else {
                        item.isHide = true
                    }
                }

                "zpTicketIdStatusHolder" -> {
                    // The holder is visible when either part shows, but the separator only when
                    // both do. Example: status label shown, no ticket, so the holder is visible
                    // and the separator hidden.
                    item.isHide = !(canShowStatusLabel || canShowTicketID)
                }

                "zpTicketIdStatusSeparator" -> {
                    item.isHide = !(canShowStatusLabel && canShowTicketID)
                }

                "zpStatusLabel" -> {
                    if (canShowStatusLabel) {
                        item.setData(
                            if (topic?.status == "AWAITINGAPPROVAL") deskCommonUtil.getString(context
                                , R.string.DeskPortal_Community_Label_awaiting_moderation) else CommunityConfigHolder.getInstance().getStatusLabel(context, topic?.label?.replace(" ", "_"))
                        )
                    } else {
                        item.isHide = true
                    }
                    item.apply { dataColor = Color.parseColor("#0071E5") }
                }

                "zpTopicTypeIcon" -> {
                    // The config returns the icon resource first and the colour second. Both are
                    // applied to the item.
                    val colorIcon = CommunityConfigHolder.getInstance().getTypeIconAndColor(topic?.type)
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(context, colorIcon.first)
                    ).apply { dataColor = colorIcon.second }
                }

                "zpAttachmentCollectionView" -> {
                    // The attachment section is hidden only for an empty list. A null list does
                    // not hide it.
                    items.find { it.key == "zpAttachmentView" }?.isHide =
                        topic?.attachments?.isEmpty() == true
                    (attachmentsBridge ?: run {
                        ZDPortalAttachmentsBridge(
                            this.context,
                            topic?.attachments,
                            topicId,
                            null,
                            2
                        ) { }
                    }).apply {
                        this@TopicDetailsBinder.attachmentsBridge = this
                    }.let {
                        item.setListDataBridge(it)
                    }
                }

                "zpViewsCountLabel" -> {
                    item.setData(topic?.viewCount)
                }

                "zpCreatedTime" -> {
                    item.setData(
                        if (isTopicPreview) deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_timeformat_sec_ago
                        ) else deskCommonUtil.getFullDisplayDate(
                            context,
                            deskCommonUtil.getDisplayTime(
                                context,
                                topic?.createdTime
                            )
                        )
                    )
                }

                "zpViewsHolder" -> {
                    // Same rule as the like holder: hidden only for a count that is exactly 0.
                    item.isHide = topic?.viewCount?.toInt() == 0
                }

                "zpShowMoreHolder" -> {
                    showMoreViewData = item
                }

                "zpLikeCountLabel" -> {
                    statsLikeCountView = item
                    item.setData(topic?.likeCount)
                }

                "zpLikeLabel" -> {
                    item.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_Label_likes
                        )
                    )
                }

                "zpRepliesCountLabel" -> {
                    statsRepliesCountView = item
                    item.setData(topic?.commentCount)
                }

                "zpRepliesLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Title_replies))
                }

                "zpRepliesHolder" -> {
                    item.isHide = topic?.commentCount?.toInt() == 0
                }

                "moreIconHolder" -> {
                    val communityConfigHolder = CommunityConfigHolder.getInstance()
                    // Shown only to the signed-in creator of a topic that is not an announcement
                    // and has neither lock, and only when editing or deleting is allowed. A
                    // missing configuration counts as allowed. Preview mode always hides it.
                    item.isHide =
                        !(prefUtil.isUserSignedIn && (topic?.type != "ANNOUNCEMENT" && prefUtil.getCurrentUserID() == topic?.creator?.id && (!isLocked && !isTopicLocked) && ((communityConfigHolder.communityConfiguration?.isTopicEditAllowed
                                ?: true) || (communityConfigHolder.communityConfiguration?.isTopicDeleteAllowed
                                ?: true)))) || isTopicPreview
                }

                "zpMoreIcon" -> {
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_action_more_hori
                        )
                    )
                }

                "zpTopicTypeLabel" -> {
                    item.setData(CommunityConfigHolder.getInstance().getTopicType(context,topic?.type))
                }

                "zpRelatedArticlesView" -> {
                    item.isHide = true
                    relatedArticlesView = item
                }

                "zpRecentParticipantsHolder" -> {
                    participantsHolderData = item
                    // Starts hidden. The participants binder's callback shows it and pushes it as
                    // a header update.
                    item.isHide = true
                }

                "zpRecentParticipantsActionLabel" -> {
                    item.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Label_view
                        )
                    )
                }

                "zpRecentParticipantLabel" -> {
                    item.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_Title_recent_participants
                        )
                    )
                }

                "zpRecentParticipantList" -> {
                    if (!::participantsBinder.isInitialized) {
                        // The binder is created only once, with the topic id known at that time.
                        participantsBinder = CommunityParticipantsBinder(context, topicId) {
                            participantsHolderData?.let { item-> item.isHide= false
                                uiHandler?.updateHeaderItemUI(item)
                            }
                        }
                    }
                    item.setListDataBridge(participantsBinder)

                }

                "zpOptionsIcon" -> {
                }

                "zpRelatedArticlesTitle" -> {
                    item.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_article_detail_relatedtitle
                        )
                    )
                }

                "zpRelatedArticlesGridView" -> {
                    // topic must be non-null here because of the !!. The related-articles view
                    // starts hidden, and the binder's callback shows it in the container.
                    if (zdpCommonUtil.isKBAvailable() && relatedArticlesBinder == null) {
                        relatedArticlesBinder = TopicRelatedArticlesBinder(
                            this.context, topic?.id!!
                        ) {
                            relatedArticlesView?.let { item -> item.isHide = false
                                uiHandler?.updateSegmentItemUI(ZPSegmentType.container,item)
                            }
                        }
                    }
                    item.setListDataBridge(relatedArticlesBinder)
                }

                "zpStickyPostIconSeparator" -> {
                    // The sticky separator and icon hide only when a topic is known and not
                    // sticky. With a null topic they show.
                    item.isHide = topic != null && !topic.isSticky
                }

                "zpStickyPostIcon" -> {
                    item.isHide = (topic != null && !topic.isSticky)
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_sticky
                        )
                    )
                }

                "zpStickyPostTitle" -> {
                    item.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_Label_sticky_post
                        )
                    )
                }

                "zpShowMoreLabel" -> {
                    item.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Label_show_more
                        )
                    )
                }

                "zpStickyPostView" -> {
                    item.isHide = true
                    stickyPostViewData = item
                }

                "zpStickyPostGridView" -> {
                    if(isTopicPreview) {
                        // Skips only this item in preview mode. The rest of the items are still
                        // bound.
                        return@forEach
                    }
                    if (!::stickyPostBinder.isInitialized) {

                        // Created once for the topic's category. onHasMore reveals the sticky
                        // section and shows "show more" only when more posts exist.
                        stickyPostBinder = TopicListBinder(
                            this.context,
                            topic?.categoryId,
                            isHideSideMenu,
                            onHasMore = { hasMore ->
                                val updated = arrayListOf<ZPlatformViewData>()
                                showMoreViewData?.let {
                                    it.isHide = !hasMore
                                    updated.add(it)
                                }
                                stickyPostViewData?.let {
                                    it.isHide = false
                                    updated.add(it)
                                }
                                uiHandler?.updateSegmentItemUI(ZPSegmentType.container,updated)
                            }
                        )
                    }
                    item.setListDataBridge(stickyPostBinder)
                }

                "zpBestSolutionSeparator" -> {
                    // The best-solution separator and label show only when the topic has a best
                    // comment id.
                    item.isHide = topic?.bestCommentId == null
                }

                "zpBestSolutionLabel" -> {
                    item.isHide = topic?.bestCommentId == null
                    item.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_Label_best_solution
                        )
                    )
                }

                "zpTopicLockIcon" -> {
                    // The lock icon and separator follow the topic's own lock, with the same null
                    // rule as the sticky icon.
                    item.isHide = (topic != null && !topic.isLocked)
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_lock)
                    )
                }

                "zpTopicLockSeparator" -> {
                    item.isHide = topic != null && !topic.isLocked
                }

                "zpFollowButton" -> {
                    followView = item
                    item.setData(
                        deskCommonUtil.getString(
                            context,
                            if (topic?.isFollowing == true) R.string.DeskPortal_Community_Options_unfollow else R.string.DeskPortal_Community_Options_follow
                        )
                    )
                    // Shown only when the user is signed in, neither lock is set, it is not a
                    // preview, and neither the cached category nor its cached parent is followed.
                    // A category missing from the database counts as not followed, so the button
                    // shows.
                    item.isHide =
                        !(!isLocked && !isTopicLocked && prefUtil.isUserSignedIn &&
                                communityRepository.database
                            .deskCommunityCategoryDAO()
                            .getCategory(topic?.categoryId).let { cat ->
                                (cat?.isFollowing != true
                                        && if (cat?.parentCategoryId != null) communityRepository.database
                                    .deskCommunityCategoryDAO()
                                    .getCategory(cat.parentCategoryId)?.isFollowing != true else true)
                            } && !isTopicPreview)
                }

                "zpTagsChipView" -> {

                    // The tags section is hidden when the tag list is null or empty. A new tag
                    // binder over a copy of the list is created on every bind.
                    items.find { it.key == "zpTagsView" }?.isHide = topic?.tag.isNullOrEmpty()

                    CommunityTopicTagBinder(this.context, ArrayList<CommunityTopicTag>().apply {
                        topic?.tag?.let { addAll(it) }
                    })
                        .apply {
                            isHideSideMenu = isHideSideMenu
                        }.let {
                            item.setListDataBridge(it)
                        }
                }

                "zpTopicStatsIcon" -> {
                    // The icon always starts as a down arrow at bind time, matching a hidden stats
                    // holder. The stats tap toggles both items later.
                    statsIcon = item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_down_arrow
                        )
                    )
                    item.isHide = isTopicPreview
                }

                "zpTopicStatsHolder" -> statsView = item
                "zpTopicStatsLabel" -> item.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Community_topic_stats
                    )
                )

                "zpRelatedArticlesShowMoreHolder" -> item.isHide = true
            }
        }
        return items
    }

    /**
     * Continues the flows that doPerform and getBundle started. The menu choice opens a delete
     * alert or the editor. The alert, editor and reply results then update this screen.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)

        when (requestKey) {
            "zpMoreIcon" -> {
                val selectedMenu = data?.getString("selectedMenu")
                var nav: ZPlatformNavigationData.Builder? = null
                var actionKey: String? = null
                // The delete choice opens the alert dialog under the "topicDelete" request key.
                // Its answer arrives in the branch below.
                if (selectedMenu == "topicDelete") {
                    actionKey = "topicDelete"
                    nav = ZPlatformNavigationData()
                        .passOn()
                        .setRequestKey(actionKey)
                        .add().setNavigationKey("asapAlertDialogScreen")
                } else {
                    val selectedMenu = data?.getString("selectedMenu")
                    // Edit reports an event and opens the editor under "topicEdit". A selection
                    // that is neither edit nor delete opens nothing.
                    if (selectedMenu == "topicEdit") {
                        actionKey = "topicEdit"
                        triggerAnEvent(
                            ZDeskEvents.ScreenName.COMMUNITY_TOPICS_DETAILS,
                            ZDeskEvents.Event.CLICK,
                            null,
                            ZDeskEvents.ActionName.COMMUNITY_TOPIC_EDIT,
                            topicId,
                            topicSubject
                        )
                        nav = ZPlatformNavigationData()
                            .passOn()
                            .setRequestKey(actionKey)
                            .add()
                            .setNavigationKey("communityTopicEditorScreen")
                    }
                }

                if (nav != null && actionKey != null) {
                    // getBundle adds the alert texts for delete, or the serialized topic for edit.
                    navHandler?.startNavigation(nav.passData(getBundle(actionKey)).build())
                }
            }

            "topicDelete" -> {
                data?.getString("alertRes")?.let {
                    // Only the exact "zdp_alert_ok" answer deletes the topic. Any other answer
                    // does nothing.
                    if (it == "zdp_alert_ok") deleteTopic()
                }
            }

            "topicEdit" -> {
                data?.getString("topicData")?.let {
                    // The edited copy replaces topicData directly, without going through
                    // invokeSuccess. Clearing the attachments bridge makes the next bind build one
                    // for the new attachments.
                    val topic = gson.fromJson<TopicEntity>(it, object : TypeToken<TopicEntity>() {}.type)
                    needRefresh = true
                    attachmentsBridge = null
                    topicData = topic
                    // isFollowing is taken from the edited copy's notifyMe, or false when it is
                    // null.
                    topic?.isFollowing = topic?.notifyMe ?: false
                    uiHandler?.refresh()
                }
            }

            "zpReplyIconClicked" -> {
                data?.let { bundle ->
                    bundle.getString("commentCount")?.let {
                        needRefresh = true
                        topicData?.commentCount = it
                        // The count must be numeric, because toInt decides whether the bottom-bar
                        // count is hidden. The stats count and the cached topic row in the local
                        // database, with the comment time, are updated as well.
                        repliesCountView?.let { i -> i.setData(it); i.isHide = it.toInt() == 0; uiHandler?.updateSegmentItemUI(ZPSegmentType.bottomNavigationBar, i) }
                        statsRepliesCountView?.let { i -> i.setData(it); uiHandler?.updateSegmentItemUI(ZPSegmentType.container, i) }
                        communityDB.deskCommunityTopicDAO().updateCommentCount(topicId, it, bundle.getString("commentTime"))
                        // The participants list exists only once the screen has bound it (zpRecentParticipantList).
                        if (::participantsBinder.isInitialized) participantsBinder.refresh()
                    }
                }
            }
        }
    }

    /**
     * Builds the arguments for each navigation. The menu, delete, edit, search and sticky-post
     * keys return early with their own fields. Every other key gets the common topic fields set at
     * the end.
     */
    override fun getBundle(actionKey: String): Bundle {
        val arg = super.getBundle(actionKey)
        when (actionKey) {
            "zpMoreIcon" -> {
                // The edit and delete entries are each added unless the configuration explicitly
                // forbids them. With no configuration at all, both are offered.
                val menuData = ArrayList<ZDPActionField>()
                CommunityConfigHolder.getInstance().communityConfiguration.let {
                    if(it?.isTopicEditAllowed != false) {
                        menuData.add(
                            ZDPActionField(
                                "topicEdit",
                                R.drawable.zdp_ic_action_edit,
                                deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Options_edit
                                )
                            )
                        )
                    }
                }

                CommunityConfigHolder.getInstance().communityConfiguration.let {
                    if(it?.isTopicDeleteAllowed != false) {
                        menuData.add(
                            ZDPActionField(
                                "topicDelete",
                                R.drawable.zdp_ic_action_delete,
                                deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Options_delete
                                )
                            )
                        )
                    }
                }
                arg.putString("menuData", gson.toJson(menuData))
                return arg
            }

            "topicDelete" -> {
                with(arg) {
                    // Records the action type and fills the alert's message, title and
                    // positive-button text.
                    actionType = "topicDelete"
                    putString(
                        "alertMsg", deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Label_delete_topic_alert_msg
                        )
                    )
                    putString(
                        "alertTitle", deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_Title_delete_topic
                        )
                    )
                    putString(
                        "alertPositiveButton", deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Options_delete
                        )
                    )
                }
                return arg
            }

            "topicEdit" -> {
                // The editor gets its request key and the current topic as JSON. Without a topic,
                // only the key is sent.
                arg.putString("reqKey", actionKey)
                topicData?.let {
                    arg.putString("topicData", gson.toJson(it))
                }
                return arg
            }

            "zpsearch"-> return arg
            "zpStickyPostShowMoreActionClicked" -> {
                // The sticky-post list screen gets the side-menu flag, the topic's category id and
                // the "stickyPosts" list type.
                arg.putBoolean("isHideSideMenu", isHideSideMenu)
                arg.putString("communityCategId", topicData?.categoryId)
                arg.putString("listType", "stickyPosts")
                return arg
            }
        }
        // Common fields, used for example by the reply screen. isLocked combines both lock flags,
        // so the next screen treats the topic as locked if either one is set.
        arg.putString("communityTopicIdFrmDetails", topicId)
        arg.putString("topicData", gson.toJson(topicData))
        arg.putString("commentCount", topicData?.commentCount)
        arg.putString("reqKey", actionKey)
        arg.putBoolean("isLocked", isLocked || isTopicLocked)
        arg.putBoolean("communityPermission", hasPermToRespond)

        return arg
    }

    /**
     * In preview mode, once the content loads, the live-chat, submit-ticket and share holders are
     * hidden in one header update. The bottom bar is rendered again in every mode.
     */
    override fun onWebContentLoaded() {
        super.onWebContentLoaded()
        if(isTopicPreview) {
            val items = arrayListOf<ZPlatformViewData>()
            liveChatHolder?.let { it.isHide = true;items.add(it) }
            submitTicketHolder?.let { it.isHide = true;items.add(it) }
            shareViewHolder?.let { it.isHide = true;items.add(it) }
            uiHandler?.updateHeaderItemUI(items)
        }
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
    }

    /**
     * Returns the topic's web URL under "urlToShare". The value is null when no topic is held.
     */
    override fun passData(): Bundle? {
        val bundle = Bundle()
        with(bundle) {
            topicData.let { putString("urlToShare", it?.webUrl) }
        }
        return bundle
    }

    /**
     * Refreshes the screen after the base retry handling.
     */
    override fun retryAction() {
        super.retryAction()
        uiHandler?.refresh()
    }


    /**
     * Sets the held topic's follow flag and the button text to match. It does nothing without a
     * topic and touches the view only if the follow button was bound.
     */
    private fun updateFollow(isFollow: Boolean) {
        topicData?.let { topic ->
            topic.isFollowing = isFollow
            followView?.let { item->
                item.setData(deskCommonUtil.getString(context,if (isFollow) R.string.DeskPortal_Community_Options_unfollow else R.string.DeskPortal_Community_Options_follow))

                uiHandler?.updateSegmentItemUI(ZPSegmentType.container, item)
            }
        }
    }


}
