/*
 * Shows either the root community categories or the children of one category, and for a
 * child-category screen adds four extra sections below them: announcements, most discussed topics,
 * sticky posts and top contributors. initialize reads the passed category and sets categoryId.
 * getZPlatformListData then returns the cached rows or runs subcategoriesFetch, which fills
 * currentListData from the database or the repository. After that, checkAndFetchSubList starts the
 * section requests in one dispatcher group and appends the non-empty sections once they all
 * finish. bindListItem fills each row according to the type of its data, doPerform and getBundle
 * drive navigation, and oldListData keeps the snapshot that the diff compares against.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.repositorys.TopicsDownloadCallback2
import com.zoho.desk.asap.asap_community.repositorys.UsersDownloadCallback
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class CategoriesListBinder(context: Context) : CommunityCategoryBinder(context) {

    /**
     * Holds the uniqueId of the section whose show-more row was tapped. doPerform writes it before
     * calling getBundle, which sends it as "listType".
     */
    private var currentList : String? = null
    /**
     * Set to the category of the last performed row, or to the only root category during
     * auto-navigation. getBundle's default branch serializes it as "categData".
     */
    private var selectedCategory: CommunityCategoryEntity? = null
    /**
     * Copied from the passed category's permissions in initialize.
     */
    private var categPerm: List<String>? = null
    /**
     * Becomes true once a root list with exactly one category has been handed to the next screen.
     * Because it stays true, later results skip the hand-off and skip onSuccess.
     */
    private var passedOnToNext: Boolean = false

    /**
     * These are the uniqueIds of the section header rows. doPerform compares a row's id with
     * TOP_CONTRIB to choose the participant list screen.
     */
    private val MOST_DIS_TOPICS = "101"
    private val STICKY_POSTS = "102"
    private val ANNOUNCEMENTS = "103"
    private val TOP_CONTRIB = "104"

    private val MOST_DIS_TOPICS_MORE = "201"
    private val STICKY_POSTS_MORE = "202"
    private val ANNOUNCEMENTS_MORE = "203"

    /**
     * Each section list holds its header row first, then its item rows. The lists survive list
     * rebuilds, so resumeFromBackStack can append them again and checkAndFetchSubList refetches
     * only the empty ones.
     */
    private val mostDiscussedTopics : ArrayList<ZPlatformContentPatternData> = ArrayList()
    private val stickyPosts : ArrayList<ZPlatformContentPatternData> = ArrayList()
    private val announcements : ArrayList<ZPlatformContentPatternData> = ArrayList()
    private val topContributor : ArrayList<ZPlatformContentPatternData> = ArrayList()
    /**
     * Caps how many rows each topic section shows, and is also the limit sent for most-discussed
     * topics and announcements.
     */
    val ITEM_COUNT_TO_SHOW = 5

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // A row carries one kind of data: a category, a topic, a user, or an Int string resource
        // for a section header. Each as? cast leaves the other three variables null.
        val entity : CommunityCategoryEntity? = data.data as? CommunityCategoryEntity
        val topicData: TopicEntity? = data.data as? TopicEntity
        val participant : ASAPUser? = data.data as? ASAPUser

        val sectionTitleData: Int? = data.data as? Int

        // Contributor rows are bound by the shared participant binder and never reach the key loop
        // below.
        if (participant != null) {
            zdpCommonUtil.bindParticipantsListItem(participant, items)
            return items
        }

        // Each view item is filled by its key, and keys not listed here are left untouched. A key
        // that doesn't match the row's type gets null, so for example categoryTitle on a topic row
        // gets null.
        items.forEach { item ->
            when(item.key) {
                "zpSectionHeaderTitle" -> {
                    // Only header rows carry an Int, and that Int is resolved as a string resource
                    // id.
                    if (sectionTitleData != null) {
                        item.setData(deskCommonUtil.getString(context, sectionTitleData))
                    }
                }
                "zpTopicDescription" -> {
                    item.setData(topicData?.subject)
                }
                "zpShowMoreLabel" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more))
                }
                "zpTopicIcon" -> {
                    item.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_file))
                }
                "categoryTitle" -> {
                    item.setData(entity?.name)
                }
                "categoryDesc" -> {
                    // Falls back to the name when the description is null or empty. For example,
                    // description "" with name "General" shows "General".
                    val desc = if (entity?.description.isNullOrEmpty()) {
                        entity?.name
                    } else {
                        entity?.description
                    }
                    item.setData(desc)
                }
                "categoryImage" -> {
                    // On a child-category screen the placeholder is the folder drawable. On the
                    // root screen it is text derived from the name. photoUrl is passed in both
                    // cases.
                    if (categoryId != null) {
                        item.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_folder),
                            photoURL = entity?.photoUrl)
                    }else {
                        item.setImageData(deskCommonUtil.getPlaceHolderText(entity?.name), photoURL = entity?.photoUrl)
                    }
                }
                "posts_placeHolder" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_posts))
                }
                "posts_noOfPosts" -> {
                    item.setData(deskCommonUtil.getFormattedCount(entity?.postCount?.toString()))
                }
                "replies_placeHolder" -> {
                    // The second counter shows replies on the root screen and followers on a
                    // child-category screen. The label and the value below test the same
                    // condition, so they always stay paired.
                    val stringId = if (categoryId == null) {
                        R.string.DeskPortal_Title_replies
                    } else {
                        R.string.DeskPortal_Community_Label_followers
                    }
                    item.setData(deskCommonUtil.getString(context, stringId))
                }
                "replies_noOfReplies" -> {
                    val value = if (categoryId == null) {
                        deskCommonUtil.getFormattedCount(entity?.commentCount?.toString())
                    } else {
                        deskCommonUtil.getFormattedCount(entity?.followersCount?.toString())
                    }
                    item.setData(value)
                }
                "forums_placeHolder" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_forums))
                }
                "forums_noOfForums" -> {
                    item.setData(deskCommonUtil.getFormattedCount(entity?.subForumCount?.toString()))
                }
                "repliesHolder" -> {
                    // A holder hides only when its count is exactly 0. A null entity or null count
                    // makes the comparison false, so the holder stays visible.
                    item.hide = entity?.commentCount == 0
                }
                "postsHolder" -> {
                    item.hide = entity?.postCount == 0
                }
                "followersHolder" -> {
                    item.hide = entity?.followersCount == 0
                }
                "forumsHolder" -> {
                    item.hide = entity?.subForumCount == 0
                }
                "zpSeparator" -> {
                    item.hide = true
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // After super runs, selectedCategory is overwritten on every action and becomes null when
        // the row is not a category. getBundle therefore adds category data only after a category
        // row action.
        super.doPerform(actionKey, data)
        selectedCategory = (data as? ZPlatformContentPatternData)?.data as? CommunityCategoryEntity

        when (actionKey) {
            "zpListAction" -> {
                var screenName = ZDeskEvents.ScreenName.COMMUNITY_CATEGORIES
                var actionName = ZDeskEvents.ActionName.COMMUNITY_CATEGORY_CLICK

                selectedCategory?.let {
                    // Analytics use the sub-category screen and action names when this screen
                    // lists a category's children.
                    val isSubCategory = categoryId != null
                    if (isSubCategory) {
                        screenName = ZDeskEvents.ScreenName.COMMUNITY_SUB_CATEGORIES
                        actionName = ZDeskEvents.ActionName.COMMUNITY_SUB_CATEGORY_CLICK
                    }

                    // A category with no sub-forums opens the topic list directly. Any other
                    // category opens the sub-category screen.
                    navHandler?.startNavigation(
                        ZPlatformNavigationData().add()
                            .setNavigationKey(
                                if(it.subForumCount == 0) "communityTopicCollapseListScreen"
                                else "communitySubCategoryCollapseListScreen")
                            .passData(getBundle(actionKey))
                            .build()
                    )
                    // Fires only when the row held a category, and only after navigation has been
                    // requested.
                    triggerAnEvent(screenName, ZDeskEvents.Event.CLICK, null, actionName, it.id, it.name)
                }
            }
            "onInfoClick" -> {
                // This is a hard cast, so the action expects a content pattern row. If that row's
                // data is not a user, participant is null.
                val data = (data as ZPlatformContentPatternData).data
                val participant : ASAPUser? = data as? ASAPUser

                navHandler?.startNavigation(
                    ZPlatformNavigationData().add()
                        .passData(Bundle().apply {
                            putString("userData", gson.toJson(participant))
                        }).build()
                )
            }
            "openTopicDetail" -> {
                val topicData: TopicEntity? = (data as? ZPlatformContentPatternData)?.data as? TopicEntity
                // The topic's id and subject are added on top of the bundle that getBundle builds,
                // which carries "reqKey".
                val bundle = getBundle(actionKey).apply {
                    putString("communityTopicId",topicData?.id)
                    putString("topicSubject", topicData?.subject)
                }
                navHandler?.startNavigation(
                    ZPlatformNavigationData().add().setNavigationKey("communityTopicDetailScreen")
                        .passData(bundle).build()
                )
            }
            "zpShowMoreActionClicked" -> {
                // Must be assigned before getBundle runs, because getBundle reads it as
                // "listType".
                currentList = data?.uniqueId
                navHandler?.startNavigation(
                    ZPlatformNavigationData().add().setNavigationKey(
                        if(data?.uniqueId == TOP_CONTRIB) "communityTopicParticipantListScreen"
                        else  "communityTagsTopicListScreen"
                    )
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        // Starts from the parent's bundle and adds keys per action. The else branch also covers
        // "zpListAction" and the empty key used for auto-navigation.
        val bundle = super.getBundle(actionKey)
        when (actionKey) {
            "zpShowMoreActionClicked" -> {
                bundle.putString("communityCategId", categoryId)
                bundle.putString("listType", currentList)
            }
            "openTopicDetail" -> {
                bundle.putString("reqKey", actionKey)
            }
            "zpsearch" -> {
                //Do nothing
            }
            else -> {
                selectedCategory?.let {
                    bundle.putBoolean("isFromCateg", true)
                    bundle.putString("categData", gson.toJson(it))
                    // Locked if either the screen or the category is locked. For example, an
                    // unlocked screen with a locked category gives true.
                    bundle.putBoolean("isLocked", isLocked || it.isLocked)
                }
            }
        }
        return bundle
    }

    override fun getDiffUtil(): ZPlatformDiffUtil? {
        // Compares the oldListData snapshot (old positions) with currentListData (new positions).
        return object : ZPlatformDiffUtil() {
            override fun isContentSame(oldPosition: Int, newPosition: Int): Boolean {
                // Casts both rows to categories without checking the type. isItemSame below
                // returns false for any pair that is not two categories.
                val oldData : CommunityCategoryEntity = (oldListData[oldPosition] as ZPlatformContentPatternData).data as CommunityCategoryEntity
                val newData : CommunityCategoryEntity = (currentListData[newPosition] as ZPlatformContentPatternData).data as CommunityCategoryEntity
                return oldData.photoUrl == newData.photoUrl && oldData.name == newData.name
                        && oldData.description == newData.description && oldData.postCount == newData.postCount
                        && oldData.followersCount == newData.followersCount && oldData.commentCount == newData.commentCount
                        && oldData.subForumCount == newData.subForumCount
            }

            override fun isItemSame(oldPosition: Int, newPosition: Int): Boolean {
                // With an empty snapshot, every row is treated as new.
                if (oldListData.isEmpty()) return false
                // Headers, topics, show-more rows and contributors never match, so only category
                // rows can be the same item, and they are matched by id.
                if (((oldListData[oldPosition]) as ZPlatformContentPatternData).data !is CommunityCategoryEntity
                    || ((currentListData[newPosition]) as ZPlatformContentPatternData).data !is CommunityCategoryEntity) return false
                val oldData : CommunityCategoryEntity = (oldListData[oldPosition] as ZPlatformContentPatternData).data as CommunityCategoryEntity
                val newData : CommunityCategoryEntity = (currentListData[newPosition] as ZPlatformContentPatternData).data as CommunityCategoryEntity

                return oldData.id == newData.id
            }
        }
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (error: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        // When rows are already loaded, they are served again without fetching, and the parent is
        // told there is no pass-on.
        if (currentListData.isNotEmpty()) {
            onListSuccess(currentListData)
            navHandler?.setParentResult("communityPasson",
                Bundle().apply { putBoolean("communityPasson", false) })
            return
        }
        subcategoriesFetch(onListSuccess, onFail)
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (error: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // onSuccess is reported right after super, so the category parsing and segment rendering
        // below run after initialization has already been signalled as successful.
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        onSuccess.invoke()

        // Parses the category only while categData is still null. Setting categoryId here turns
        // this into a child-category screen and syncs the side menu to it.
        if (categData == null) {
            arguments?.getString("categData")?.let {
                categData = gson.fromJson(it, CommunityCategoryEntity::class.java)
                categData?.let { categ ->
                    categoryId = categ.id
                    categPerm = categ.permissions
                    screenTitle = categ.name
                    syncCategIdToSideMenu(categoryId, null)
                }
            }
        }

        categData?.let {
            // For a category screen, the title set from the category name above is replaced by the
            // community title string.
            screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_community_title)
            arguments?.let {
                // getBoolean returns false when "isLocked" is absent.
                isLocked = it.getBoolean("isLocked")
            }
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader)
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            // The subscription lets onResultData receive "regKeySubCategories" results.
            navHandler?.subscribeForResult("regKeySubCategories")
        }
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        // Scopes search to this category, or to null on the root screen.
        currentCommunitySearchCategory = categoryId
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        if (requestKey == "regKeySubCategories") {
            // Only a result flagged resumeFromBackStack rebuilds the list.
            if ( data?.getBoolean("resumeFromBackStack") == true) {
                resumeFromBackStack()
            }
        }
    }

    override fun resumeFromBackStack() {
        super.resumeFromBackStack()
        // Takes a snapshot of the current rows before the rebuild, so the diff can compare old
        // against new.
        oldListData.run {
            clear()
            addAll(currentListData)
        }
        // Without an initialized database nothing is rebuilt, and the snapshot simply equals the
        // current list.
        if (isDBInitialized) {
            currentListData.clear()
            // Loads the children of categoryId when it is set, otherwise the root categories.
            val categList = categoryId?.let {
                communityDB.deskCommunityCategoryDAO().getSubCategories(it)
            } ?: communityDB.deskCommunityCategoryDAO().getRootCategories()
            categList.forEach {
                currentListData.add(ZPlatformContentPatternData(it.id, it))
            }
            // Sections are appended in the same order as checkAndInsertSubList (announcements,
            // most discussed, sticky, contributors), so a rebuilt list matches the first load.
            currentListData.addAll(announcements)
            currentListData.addAll(mostDiscussedTopics)
            currentListData.addAll(stickyPosts)
            currentListData.addAll(topContributor)

            syncCategIdToSideMenu(categoryId, null)
            uiHandler?.refresh()
        }
    }

    private fun subcategoriesFetch(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (error: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {

        // fromServer tells where the result came from, and the callback may be invoked for either
        // source.
        val resultCall: (List<CommunityCategoryEntity>, fromServer: Boolean) -> Unit = { res, fromServer ->
            if (categoryId == null && res.size == 1 && !passedOnToNext) {

                passedOnToNext = true
                triggerAnEvent(ZDeskEvents.ScreenName.COMMUNITY_CATEGORIES, ZDeskEvents.Event.AUTO_NAVIGATE,
                    null, ZDeskEvents.ActionName.COMMUNITY_CATEGORY_CLICK, selectedCategory?.id, selectedCategory?.name)

                // This local shadows the field. The field is assigned so that getBundle("")
                // serializes this category.
                val selectedCategory = res[0]
                this.selectedCategory = selectedCategory
                val bundle = getBundle("")
                navHandler?.setParentResult("communityPasson", bundle.apply {
                    // Uses the same rule as zpListAction. For example, subForumCount 2 opens the
                    // sub-category screen, and 0 opens the topic screen.
                    putString("screenId",
                        if(selectedCategory.subForumCount >= 1) "communitySubCategoryCollapseListScreen"
                        else "communityTopicCollapseListScreen")
                })
            } else {
                navHandler?.setResult("isBgRefreshing", Bundle().apply {
                    putBoolean("isBgRefreshing", fromServer) })
                // Takes a snapshot of the previous rows, then replaces the current rows with one
                // row per category, keyed by its id.
                oldListData.run {
                    clear()
                    addAll(currentListData)
                }
                currentListData.clear()
                res.forEach {
                    currentListData.add(ZPlatformContentPatternData(it.id, it))
                }
                listHasData = true
                // After a hand-off the list is not delivered, so the skipped screen never shows
                // it.
                if(!passedOnToNext) {
                    navHandler?.setParentResult("communityPasson", Bundle().apply { putBoolean("communityPasson", false) })
                    onSuccess.invoke(currentListData)
                }
                oldListData.addAll(currentListData)
                // Sections are fetched only after the category rows have been delivered.
                checkAndFetchSubList()
            }
            showHideToolbarProgress(fromServer)
        }

        val errorCall : (ZDPortalException) -> Unit = {ex: ZDPortalException ->
            navHandler?.setParentResult("communityPasson", Bundle().apply { putBoolean("communityPasson", false) })
            noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_categories
            noDataErrorDescRes = ""
            serverErrorHeaderRes = R.string.DeskPortal_Errormsg_category_fetch_failed
            if (listHasData && 101 == ex.errorCode) {
                invokeOnFail(onFail, ex, true)
            } else {
                currentListData.clear()
                invokeOnFail(onFail, ex)
            }
        }

        // Child categories are read only from the local database. A null or empty result is
        // reported as exception 104 "No data", which clears the list.
        if (categoryId != null) {
            val result = communityRepository.database.getChildCategories(categoryId!!)
            if (!result.isNullOrEmpty()) {
                resultCall.invoke(result, false)
            } else {
                errorCall.invoke(ZDPortalException(104, "No data"))
            }
        } else {
            // Root categories go through the repository, which calls resultCall or errorCall.
            communityRepository.loadRootCategories(resultCall, errorCall)
        }
    }

    private fun checkAndFetchSubList() {
        // The extra sections exist only on child-category screens.
        if (categoryId != null) {
            // Each fetch enters the group before its request and leaves it in both success and
            // failure. So notify runs after every started fetch settles, even if some of them
            // fail.
            val group = ASAPDispatcherGroup()
            // Only empty sections are requested, so a section loaded earlier keeps its rows.
            if (mostDiscussedTopics.isEmpty()) {
                fetchMostDisTopics(group)
            }
            if (announcements.isEmpty()) {
                fetchAnnouncements(group)
            }
            if (stickyPosts.isEmpty()) {
                fetchStickyPosts(group)
            }
            if (topContributor.isEmpty()) {
                fetchContributors(group)
            }
            group.notify {
                checkAndInsertSubList()
            }
        }
    }

    private fun checkAndInsertSubList() {
        // Sections that failed or were not fetched stay empty and are skipped. Each filled section
        // is added to the current rows and inserted into the UI in a fixed order, and the snapshot
        // is then refreshed.
        if (announcements.isNotEmpty()) {
            currentListData.addAll(announcements)
            uiHandler?.insertData(announcements)
        }
        if (mostDiscussedTopics.isNotEmpty()) {
            currentListData.addAll(mostDiscussedTopics)
            uiHandler?.insertData(mostDiscussedTopics)
        }
        if (stickyPosts.isNotEmpty()) {
            currentListData.addAll(stickyPosts)
            uiHandler?.insertData(stickyPosts)
        }
        if (topContributor.isNotEmpty()) {
            currentListData.addAll(topContributor)
            uiHandler?.insertData(topContributor)
        }
        oldListData.run {
            clear()
            addAll(currentListData)
        }
    }

    override fun retryAction() {
        super.retryAction()
        // After the parent's retry logic runs, the UI is refreshed.
        uiHandler?.refresh()
    }

    /*** Sections shown for a category ID ===>
        1. Sub Categories
        2. most discussed
        3. Announcements
        4. sticky posts
        5. Top contributors
     ***/

    //====== Topic List Items===
    private fun fetchMostDisTopics(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()

        // Takes a local copy so the request and its parameters use the id as it is at call time.
        val categoryId = categoryId

        // Replaces the section: a header row holding the string resource goes at index 0, followed
        // by the topics. This section never adds show-more, so its last topic always gets the
        // shadow pattern.
        val success : (List<TopicEntity>, fromServer: Boolean,
                dbInit: Boolean) -> Unit = { list, fromServer, dbInit ->
            mostDiscussedTopics.clear()
            mostDiscussedTopics.add(0, ZPlatformContentPatternData(uniqueId = MOST_DIS_TOPICS,
                data = R.string.DeskPortal_Community_topic_type_most_discussed_topics,
                patternKey = "zpSectionHeaderPattern"))
            mostDiscussedTopics.addAll(getAsDataList(list, false))
            dispatchGroup.leave()
        }

        val failure : (ZDPortalException) -> Unit = { ex ->
            dispatchGroup.leave()
        }
        // Requests from 1 with limit 5. Without a screen category, it falls back to the stored
        // preference category id when that is non-empty, and otherwise sends no categoryId.
        val params = hashMapOf<String, String>().apply {
            put("from", 1.toString())
            put("limit", ITEM_COUNT_TO_SHOW.toString())
            if (categoryId == null) {
                if (communityRepository.prefUtil.communityCategoryId.isNullOrEmpty().not()) {
                    val categoryId = communityRepository.prefUtil.communityCategoryId
                    put("categoryId",categoryId!!)
                }
            }else {
                put("categoryId",categoryId)
            }
        }

        ZDPortalCommunityAPI.getMostDiscussedTopics(
            TopicsDownloadCallback2(success, communityRepository, ITEM_COUNT_TO_SHOW, failure), params )
    }

    private fun fetchAnnouncements(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        val categoryId = categoryId

        val success : (List<TopicEntity>, fromServer: Boolean,
                dbInit: Boolean) -> Unit = { list, fromServer, dbInit ->
            announcements.clear()
            announcements.add(0, ZPlatformContentPatternData(uniqueId = ANNOUNCEMENTS,
                data = R.string.DeskPortal_Community_topic_type_announcements,
                patternKey = "zpSectionHeaderPattern"))
            announcements.addAll(getAsDataList(list, list.size == ITEM_COUNT_TO_SHOW))
            if (list.size == ITEM_COUNT_TO_SHOW) {
                announcements.add(ZPlatformContentPatternData(uniqueId = "ANNOUNCEMENT",
                    data = deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more),
                    patternKey = "zpShowMorePattern"))
            }
            dispatchGroup.leave()
        }

        val failure : (ZDPortalException) -> Unit = { ex ->
            dispatchGroup.leave()
        }

        communityRepository.fetchTopics(onSuccess = success, onFailure = failure,
            categoryId =  categoryId, type = "ANNOUNCEMENT", from = 1, limit = ITEM_COUNT_TO_SHOW )
    }

    private fun fetchStickyPosts(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        val categoryId = categoryId

        val success : (List<TopicEntity>, fromServer: Boolean,
                dbInit: Boolean) -> Unit = { list, fromServer, dbInit ->
            stickyPosts.clear()
            stickyPosts.add(0, ZPlatformContentPatternData(uniqueId = STICKY_POSTS,
                data = R.string.DeskPortal_Community_Label_sticky_post,
                patternKey = "zpSectionHeaderPattern"))

            stickyPosts.addAll(getAsDataList(list, list.size > ITEM_COUNT_TO_SHOW))

            if (list.size > ITEM_COUNT_TO_SHOW) {
                stickyPosts.add(ZPlatformContentPatternData(uniqueId = "stickyPosts",
                    data = deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more),
                    patternKey = "zpShowMorePattern"))
            }

            dispatchGroup.leave()
        }

        val failure : (ZDPortalException) -> Unit = { ex ->
            dispatchGroup.leave()
        }

        communityRepository.fetchTopics(onSuccess = success, onFailure = failure,
            categoryId = categoryId, type = null, isSticky = true, from = 1, limit = ITEM_COUNT_TO_SHOW + 1 )
    }

    private fun fetchContributors(dispatchGroup: ASAPDispatcherGroup) {
        dispatchGroup.enter()
        val categoryId = categoryId

        val success : (List<ASAPUser>) -> Unit = {
            topContributor.clear()
            topContributor.add(0, ZPlatformContentPatternData(uniqueId = TOP_CONTRIB,
                data = R.string.DeskPortal_Community_top_contributor,
                patternKey = "zpSectionHeaderPattern"))

            it.forEachIndexed { index, participant ->
                val layout = if (index == it.size - 1) "zpContributorWithShadowPattern"
                else "zpContributorPattern"
                topContributor.add(ZPlatformContentPatternData(
                    uniqueId = participant.id,
                    data = participant,
                    patternKey = layout))
            }

            dispatchGroup.leave()
        }

        val failure : (ZDPortalException) -> Unit = { ex ->
            dispatchGroup.leave()
        }

        // The limit is fixed at 5, and categoryId is sent only on a child-category screen.
        val params = hashMapOf<String, String>().apply {
            if (categoryId != null) {
                put("categoryId",categoryId)
            }
            put("limit", 5.toString())
        }
        ZDPortalCommunityAPI.getTopContributors( UsersDownloadCallback(success, failure), params )
    }

    private fun getAsDataList(topicsList: List<TopicEntity>, hasLoadMore: Boolean) : ArrayList<ZPlatformContentPatternData>{
        val listData =  ArrayList<ZPlatformContentPatternData>()

        // At most ITEM_COUNT_TO_SHOW rows are built. The shadow is compared against the full
        // list's last index and applies only when there is no load more. For example, 4 topics
        // without load more shadow index 3.
        topicsList.take(ITEM_COUNT_TO_SHOW).forEachIndexed { index, topicEntity ->
            val layout = if (index == topicsList.size - 1 && !hasLoadMore) {
                "zpTopicWithShadowPattern"
            }else {
                "zpTopicPattern"
            }
            listData.add(ZPlatformContentPatternData(
                uniqueId = topicEntity.id,
                data = topicEntity,
                patternKey = layout))
        }

        return listData
    }

}
