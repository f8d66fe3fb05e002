/*
 * Loads community topics into a paged platform list and binds each topic row and the floating
 * header by view key. getZPlatformListData picks one source: a topic search through
 * ZDPortalCommunityAPI when search is enabled, the local topic table after a silent refresh, or
 * communityRepository.fetchTopics otherwise. All three pass their results to
 * convertDataAndRenderList, which appends rows to currentListData and moves fromIdx forward. The
 * filter and sort pickers return through onResultData, which updates the filter fields and the
 * header views kept by bindItems, sets fromIdx back to 1, empties the rows and asks uiHandler to
 * refresh, and that refresh loads the list again. initialize must run first, because it reads the
 * arguments Bundle into the filter state, renders the segments and subscribes for results.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.repositorys.TopicsDownloadCallback
import com.zoho.desk.asap.asap_community.utils.CommunityConfigHolder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * Keeps the filter, sort and lock state for one topics screen and works on the paging fields
 * fromIdx and currentListData together with the fields below.
 */
class TopicsListBinder : PagedListBinder {

    /**
     * A null type means no type filter. A non-null type is sent as "type" in searches, passed to
     * fetchTopics and the DAO, and hides the per-row type icon and the first separator.
     */
    private var currentTopicType: String? = null
    /**
     * The three label and icon resource ids drive the floating header. A null id leaves that
     * header view empty.
     */
    private var currentTopicTypeLabelRes: Int? = null
    private var currentTopicSortLabelRes: Int? = null
    private var currentTopicTypeIconRes: Int? = null
    /**
     * This color is applied to the header type icon only when it is non-null, both in bindItems
     * and after a filter change.
     */
    private var currentTopicTypeIconColor: Int? = null
    /**
     * This status comes back from the filter picker and goes to fetchTopics and the cached-topic
     * query. Search requests do not use it.
     */
    private var currentTopicStatus: String? = null
    /**
     * When set, this category id replaces the category id stored in preferences in search
     * requests.
     */
    private var searchCategory: String? = null
    /**
     * When this permission list is null, the detail bundle treats responding as allowed.
     */
    private var categPerm: List<String>? = null
    private var isCategoryLocked: Boolean = false
    private var isParentLocked: Boolean = false
    private var parentCategoryId: String? = null
    private var listType : String? = null
    /**
     * When set, this id is passed to fetchTopics, and the filter picker is told that filtering by
     * status is not allowed.
     */
    private var userIdToCheckPost : String? = null
    private var isSticky : Boolean = false
    /**
     * This flag is read from "isFromCateg". When it is true, new topics and silent refreshes are
     * served from the local topic table instead of a plain repository reload.
     */
    private var needSync : Boolean = false
    /**
     * This flag is set by handleSilentRefresh and cleared by the next non-search
     * getZPlatformListData call, so it affects one load only.
     */
    private var silentRefresh : Boolean = false

    /**
     * These header views are captured in bindItems so that onResultData can change their data and
     * push only them through updateSegmentItemUI. They stay null until the header has been bound.
     */
    private var topicTypeIconView : ZPlatformViewData? = null
    private var topicSortLabelView : ZPlatformViewData? = null
    private var topicTypeLabelView : ZPlatformViewData? = null

    /**
     * This map is built on first use by getMapForSortOption and reused afterwards.
     */
    private var sortOptionsMap: LinkedHashMap<String, String>? = null

    /**
     * This value is replaced in initialize, either by the category name or by the same dashboard
     * title.
     */
    private var titleToShow = deskCommonUtil.getString(
        context,
        R.string.DeskPortal_Dashboard_community_title
    )

    /**
     * This flag holds the hasContinuation of the last page. While it is false, load-more requests
     * return without any call.
     */
    private var isLoadMoreAvailable: Boolean = false

    constructor(context: Context) : super(context) {
    }

    /**
     * This holds the selected sort id. When it is null, searches send no sortBy. "122334" and
     * "122335" sort by createdTime, descending and ascending, and any other value sorts by
     * relevance.
     */
    private var currentTopicSortOption: String? = null

    /**
     * Returns early in two cases and otherwise starts one asynchronous load. Results reach
     * onListSuccess only through convertDataAndRenderList or through the placeholder rows built in
     * onFailure.
     */
    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {

        // A fresh request while rows exist hands back the cached rows. A caller that wants new
        // data must empty currentListData first, as onResultData and handleSilentRefresh do.
        if (!isLoadMore && currentListData.isNotEmpty()) {
            onListSuccess.invoke(currentListData)
            return
        }

        if (isLoadMore && !isLoadMoreAvailable) {
            return
        }

        // This is the default empty-state text. The search branch replaces it.
        noDataErrorHeaderRes = R.string.DeskPortal_Errormsg_no_topics
        noDataErrorDescRes = ""

        // This failure handler is shared by the search and fetch paths, and its branch order
        // matters. Example: error 104 with fromIdx 1 clears the rows and shows a single
        // "zpNoDataPattern" row, which bindListItem turns into the no-data view. Error 104 on a
        // later page falls through to the empty or keep-rows branches.
        val onFailure: (e: ZDPortalException) -> Unit = {
            if (fromIdx == 1 && it.errorCode == 104) {
                currentListData.clear()
                onListSuccess(arrayListOf(ZPlatformContentPatternData("", patternKey = "zpNoDataPattern")))
                uiHandler?.setExpanded(false, true)
            } else if (it.errorCode == 101) {
                if(currentListData.isEmpty()){
                    onListSuccess(arrayListOf(ZPlatformContentPatternData("", patternKey = "zpNoNetworkPattern")))
                } else {
                    invokeOnFail(onFail, it, true)
                }
            } else if (fromIdx == 1 && it.errorCode == 106) {
                currentListData.clear()
                invokeOnFail(onFail, it)
            } else if (currentListData.isEmpty()) {
                invokeOnFail(onFail, it)
            } else {
                // Any other failure with rows already shown keeps them and only stops further
                // load-more requests.
                uiHandler?.enableLoadMore(false)
            }
        }

        if (isSearchEnabled) {
            // A null or blank search string makes no request. It shows the start-search empty
            // state through onFail.
            if (searchString?.isNotBlank() == true) {
                noDataErrorImg = R.drawable.zdp_ic_error_search
                noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
                noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_matching_results
                noDataErrorDescRes = ""

                val params = HashMap<String, String>()
                params["searchStr"] = searchString!!
                params["from"] = fromIdx.toString()
                // Each page asks for 25 topics, starting at fromIdx.
                params["limit"] = getLoadMoreOffset().toString()
                if(currentTopicType != null){
                    params["type"] = currentTopicType!!
                }
                // The category comes first from searchCategory, then from the preference value if
                // that is non-empty. If neither applies, no categoryId is sent.
                if (searchCategory != null) {
                    params["categoryId"] = searchCategory!!
                } else if (!TextUtils.isEmpty(
                        ZohoDeskPrefUtil.getInstance(communityRepository.context)
                            .getCommunityCategoryId()
                    )
                ) {
                    params["categoryId"] = ZohoDeskPrefUtil.getInstance(communityRepository.context)
                        .getCommunityCategoryId()!!
                }
                if(currentTopicSortOption != null){
                    if (currentTopicSortOption == "122334") {
                        params["sortBy"] = "createdTime"
                        params["isDescending"] = "true"
                    } else if (currentTopicSortOption == "122335") {
                        params["sortBy"] = "createdTime"
                        params["isDescending"] = "false"
                    } else {
                        params["sortBy"] = "relevance"
                        params["isDescending"] = "false"
                    }
                }
                // This copy of the search string at request time is handed to
                // TopicsDownloadCallback and comes back as searchStr. The callback compares it
                // with the current searchString before it renders anything.
                val oldSearchString = searchString
                ZDPortalCommunityAPI.searchTopics(
                    TopicsDownloadCallback({ topicList, hasContinuation, isRefresh, searchStr ->
                        showHideToolbarProgress(false)
                        // results of an outdated search are dropped
                        if (this.searchString == searchStr) {
                            // The callback's flags may be null here, and "== true" treats null as
                            // false.
                            convertDataAndRenderList(
                                topicList,
                                onListSuccess,
                                hasContinuation == true,
                                isRefresh == true
                            )
                        }
                    }, communityRepository, oldSearchString!!, onFailure), params
                )
            }else {
                noDataErrorHeaderRes = R.string.DeskPortal_errormsg_your_search_ends
                noDataErrorDescRes =
                    deskCommonUtil.getString(context, R.string.DeskPortal_Label_start_search)
                noDataErrorImg = R.drawable.zdp_ic_start_search
                noDataErrorImgDark = R.drawable.zdp_ic_start_search_night
                onFail.invoke(ZPUIStateType.noData)
            }
        } else if(silentRefresh){
            silentRefresh = false
            val cacheTopicList = communityDB.deskCommunityTopicDAO().getTopics(categoryId,currentTopicType, currentTopicStatus)
            // Example: with 40 cached topics, fromIdx becomes 41 and hasContinuation is true
            // because 40 >= 25. isRefresh is true, so convertDataAndRenderList does not add
            // another 25. The rows were already cleared by handleSilentRefresh, even though
            // fromIdx is no longer 1.
            fromIdx = cacheTopicList.size+1
            convertDataAndRenderList(
                cacheTopicList,
                onListSuccess, cacheTopicList.size >= getLoadMoreOffset(), true
            )
        } else {
            // Requests one page starting at fromIdx. The two nulls fill the repository's
            // positional parameters between the status and the start index.
            communityRepository.fetchTopics(
                userIdToCheckPost,
                categoryId,
                isSticky,
                currentTopicType,
                currentTopicStatus,
                null,
                null,
                fromIdx,
                needSync,
                getLoadMoreOffset(), selectedTag,
                { topicList, hasContinuation, isRefresh ->
                    showHideToolbarProgress(false)
                    convertDataAndRenderList(
                        topicList,
                        onListSuccess,
                        hasContinuation,
                        isRefresh
                    )
                }, onFailure
            )
        }
    }

    /**
     * Maps the sort id to its header label. A null id or any unknown id gets the relevance label,
     * matching the sortBy the search sends.
     */
    private fun changeSortLabelValue() {
        when(currentTopicSortOption) {
            "122334" -> {
                currentTopicSortLabelRes = R.string.DeskPortal_Label_SortOption_publish_date_new
            }
            "122335" -> {
                currentTopicSortLabelRes = R.string.DeskPortal_Label_SortOption_publish_date_old
            }
            else -> {
                currentTopicSortLabelRes = R.string.DeskPortal_Label_SortOption_relevance
            }
        }
    }

    /**
     * Example: with fromIdx 1, 25 topics and isRefresh false, old rows are cleared, 25 rows are
     * added, and fromIdx becomes 26. The next load-more asks from 26.
     */
    private fun convertDataAndRenderList(
        topicList: List<TopicEntity>,
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        hasContinuation: Boolean,
        isRefresh: Boolean
    ) {
        if (fromIdx == 1) {
            currentListData.clear()
        }
        isLoadMoreAvailable = hasContinuation
        // Each topic row is keyed by its id and has no patternKey, which is how bindListItem tells
        // it apart from placeholder rows.
        val itemList: ArrayList<ZPlatformContentPatternData> = ArrayList()
        topicList.forEach {
            itemList.add(
                ZPlatformContentPatternData(
                    it.id,
                    it,
                )
            )
        }
        currentListData.addAll(itemList)
        if (!isRefresh) {
            fromIdx += getLoadMoreOffset()
        }
        // Only the new page goes to onListSuccess, while currentListData keeps every row loaded so
        // far.
        onListSuccess.invoke(itemList)
        uiHandler?.enableLoadMore(isLoadMoreAvailable)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {

        // A patternKey marks a placeholder row added by onFailure. Any key other than
        // "zpNoDataPattern" is bound as a network error.
        if (data.patternKey != null) {
            return bindDataError(
                if (data.patternKey == "zpNoDataPattern") ZPUIStateType.noData else ZPUIStateType.networkError,
                items
            )
        }

        // Data that is not a TopicEntity leaves the views unchanged.
        val topicItem = data.data as? TopicEntity ?: return items
        var categoryName: String? = null
        // The category name is looked up only when the list is not tied to one category.
        // initialize sets "-1" as the no-category default.
        if(categoryId == null || categoryId == "-1"){
            categoryName = communityDB.deskCommunityCategoryDAO().getCategoryName(topicItem.categoryId)
        }
        items.forEach {
            when (it.key) {
                "zpUserImage" -> {
                    it.setImageData(
                        placeHolderText = deskCommonUtil.getPlaceHolderText(topicItem.creator?.getName()),
                        photoURL = topicItem.creator?.getPhotoURL()
                    )
                }

                "zpTopicTypeIcon" -> {
                    // When a type filter is active, every row has that type, so the per-row icon
                    // is hidden.
                    it.isHide = currentTopicType != null
                    val typeIcon =
                        CommunityConfigHolder.getInstance().getTypeIconAndColor(topicItem.type)
                    it.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(context, typeIcon.first!!),
                    ).apply { dataColor = typeIcon.second!! }
                }

                "zpStatus" -> {
                    // Spaces in the label are replaced with underscores before the status label is
                    // looked up.
                    it.setData(
                        (CommunityConfigHolder.getInstance())
                            .getStatusLabel(context, topicItem.label?.replace(" ", "_"))
                    )
                    it.apply { dataColor = Color.parseColor("#0071E5") }
                }

                "zpCommunityContent" -> {
                    it.setData(topicItem.subject?.trim())
                }

                "zpCommentIcon" -> {
                    it.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_action_comment
                        ),
                    )
                }

                "zpLikeIcon" -> {
                    it.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_thumbs_up
                        ),
                    )
                }

                "zpFollowIcon" -> {
                    it.isHide = true
                    it.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_view
                        ),
                    )
                    if(topicItem.likeCount!=null){
                        it.isHide = false
                    }
                }

                "zpCommentCount" -> {
                    it.setData(deskCommonUtil.getFormattedCount(topicItem.commentCount))
                }

                "zpLikeCount" -> {
                    it.setData(deskCommonUtil.getFormattedCount(topicItem.likeCount))
                }

                "zpFollowCount" -> {
                    it.setData(deskCommonUtil.getFormattedCount(topicItem.viewCount))
                }

                "zpDate" -> {
                    // The elapsed time is measured from the latest comment, or from creation when
                    // no comment time exists.
                    it.setData(deskCommonUtil.calculateTimeElapsed(context,
                            deskCommonUtil.getDisplayTime(
                                context,
                                topicItem.latestCommentTime ?: topicItem.createdTime
                            )
                        ))
                }

                "zpCategory" -> {
                    // The category text and its separator are shown only when a name was found
                    // above.
                    it.isHide = categoryName == null
                    it.setData(categoryName)
                }
                "zpCategorySeparator" -> {
                    it.isHide = categoryName == null
                }
                "commentHolder" -> {
                    // These holders hide only on an exact zero. A null count gives a null toInt(),
                    // which is not 0, so the holder stays visible.
                    if (topicItem.commentCount?.toInt() == 0) {
                        it.isHide = true
                    } else {
                        it.isHide = false
                    }
                }
                "likeHolder" -> {
                    if (topicItem.likeCount?.toInt() == 0) {
                        it.isHide = true
                    } else {
                        it.isHide = false
                    }
                }
                "viewHolder" -> {
                    if (topicItem.viewCount?.toInt() == 0) {
                        it.isHide = true
                    } else {
                        it.isHide = false
                    }
                }
                "zpStatusHolder" -> {
                    // A missing label or "NOSTATUS" hides the status chip.
                    if (topicItem.label == null || topicItem.label == "NOSTATUS") {
                        it.isHide = true
                    } else {
                        it.isHide = false
                    }
                }
                "zpFirstSeparator" -> {
                    it.isHide = currentTopicType != null
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {

        // selectedTopic is set before any action. Header actions carry no topic, so they set it to
        // null.
        val itemData = (data as? ZPlatformContentPatternData)?.data
        selectedTopic = itemData as? TopicEntity
        when (actionKey) {

            "zpListAction" -> {
                // In search mode a row tap logs an event and opens communityTopicDetailScreen
                // here. Outside search the parent handles the tap.
                if (isSearchEnabled) {
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.COMMUNITY_TOPICS_LIST,
                        ZDeskEvents.Event.CLICK,
                        ZDeskEvents.SourceOfTheEvent.COMMUNITY_SEARCH,
                        ZDeskEvents.ActionName.COMMUNITY_TOPIC_LIST_CLICK,
                        selectedTopic?.id,
                        selectedTopic?.subject
                    )

                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke()
                            .add()
                            .setNavigationKey("communityTopicDetailScreen")
                            .passData(getBundle(actionKey)).build()
                    )
                } else {
                    super.doPerform(actionKey, data)
                }
            }

            "topicFilter" -> {
                // The request key is the action key, so the picker's result comes back to
                // onResultData under "topicFilter" or "sortFilter".
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke()
                        .setRequestKey(actionKey)
                        .add()
                        .passData(getBundle(actionKey)).build()
                )
            }

            "sortFilter" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke()
                        .setRequestKey(actionKey)
                        .add()
                        .passData(getBundle(actionKey)).build()
                )
            }

            else -> {
                super.doPerform(actionKey, data)
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when(actionKey){
            "topicFilter" -> {
                // The picker gets the current type and status and sends them back as
                // "currentFilter" and "currentFilterStatus".
                bundle.putString("currentFilterStatus",currentTopicStatus)
                bundle.putBoolean("isStatusAllowed",userIdToCheckPost == null && !isSearchEnabled)
                bundle.putBoolean("isUnRepliedPost",selectedTag.isNullOrEmpty())
                bundle.putString("currentFilter",currentTopicType)
                bundle.putBoolean(ZDPCommonConstants.BUNDLE_KEY_IS_GLOBAL_SEARCH, isSearchEnabled)
            }
            "sortFilter" -> {
                 // When no sort option is set, the sort picker gets only the parent's bundle,
                 // without any pick-list entries.
                 if(currentTopicSortOption != null){
                     bundle.putAll(
                         zdpCommonUtil!!.getBundleForPickList(getMapForSortOption(),deskCommonUtil.getString(context,R.string.DeskPortal_Label_sory_by),
                             currentTopicSortOption!!))
                    }
                }
             "zpListAction" -> {
                 bundle.putBoolean(ZDPCommonConstants.BUNDLE_KEY_IS_GLOBAL_SEARCH, isSearchEnabled)
                 bundle.putBoolean("isHideSideMenu", isHideSideMenu)
                 if(categData != null){
                     // The lock and response permission are passed only for a category opened from
                     // "categData". A null permission list sends true.
                     bundle.putBoolean("isLocked",isCategoryLocked)
                     bundle.putBoolean("communityPermission",
                         categPerm?.contains(("RESPOND")) ?: true )
                 }
            }

            "zpsearch" -> {
                // With a tag selected, this returns a new bundle holding only the module and
                // search-category keys, so the parent's entries are dropped.
                if(selectedTag!=null) {
                    return Bundle().also {
                        it.putString("currentModule", currentModuleId)
                        it.putString("kbSearchCategoryId", currentKBSearchCategory)
                    }
                }
            }
        }
        return bundle
    }

    /**
     * Entries keep insertion order: relevance, newest and oldest. These ids match those tested in
     * getZPlatformListData and changeSortLabelValue.
     */
    private fun getMapForSortOption(): LinkedHashMap<String, String> {
        if (sortOptionsMap == null) {
            sortOptionsMap = LinkedHashMap()
            sortOptionsMap!!["122333"] =
                deskCommonUtil.getString(context, R.string.DeskPortal_Label_SortOption_relevance)
            sortOptionsMap!!["122334"] =
                deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Label_SortOption_publish_date_new
                )
            sortOptionsMap!!["122335"] =
                deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Label_SortOption_publish_date_old
                )
        }
        return sortOptionsMap!!
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        super.bindItems(data, items)
        items.forEach {
            when (it.key) {
                "zptopicfilter" -> {
                    it.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_action_filter
                        ),
                    )
                }

                "zpSortDownArrow" -> {
                    it.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_down_arrow
                        ),
                    )
                }

                "zpTopicTypeLabel" -> {
                    // Each header view is kept here as it binds, for later updates from
                    // onResultData.
                    topicTypeLabelView = it
                    it.setData(currentTopicTypeLabelRes?.let { it1 ->
                        deskCommonUtil.getString(
                            context,
                            it1
                        )
                    })
                }

                "zpSortTypeLabel" -> {
                    topicSortLabelView = it
                    it.setData(currentTopicSortLabelRes?.let { it1 -> deskCommonUtil.getString(context,it1) })
                }

                "zpTopicTypeIcon" -> {
                    topicTypeIconView = it
                    it.setImageData(placeHolderIcon = currentTopicTypeIconRes?.let {
                        deskCommonUtil.getDrawable(
                            context,
                            it
                        )
                    })
                    currentTopicTypeIconColor?.let { color ->
                        it.dataColor = (
                            color
                        )
                    }
                }

                "zpTagHeader" -> {
                    it.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Label_tags_header, selectedTag
                        )
                    )
                    // The tag header is hidden when no tag is selected.
                    it.isHide = selectedTag.isNullOrEmpty()
                }
            }
        }
        return items
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when (requestKey) {
            "addTopicRes" -> {
                // With needSync set, cached topics for the category are deleted and page 1 is
                // fetched again. The silent refresh then runs on success or failure, so the table
                // it reads is current. resumeFromBackStack runs without waiting for that fetch.
                data?.let {
                    if (needSync) {
                        communityDB.deskCommunityTopicDAO().deleteTopics(categoryId)
                        communityRepository.fetchTopics(
                            userIdToCheckPost,
                            categoryId,
                            isSticky,
                            currentTopicType,
                            currentTopicStatus,
                            null,
                            null,
                            1,
                            needSync,
                            getLoadMoreOffset(), selectedTag,
                            { _, _, _ ->
                                handleSilentRefresh()
                            }, {handleSilentRefresh()}
                        )
                    } else {
                        handleSilentRefresh()
                    }
                    resumeFromBackStack()

                }
            }

            ZDPCommonConstants.COMMUNITY_ID -> {
                val search = data?.getString("searchString")
                // A changed search string resets to page 1 and empties the rows, so the refresh
                // does not return the cached rows.
                if (search != searchString) {
                    searchString = search
                    fromIdx = 1
                    currentListData.clear()
                    uiHandler?.refresh()
                }
            }

            "topicFilter" -> {
                // The result is ignored unless a type came back, even if only the status changed.
                if(data?.getString("currentFilter")!=null){
                    var newTopicType: String? = data.getString("currentFilter")
                    val newTopicStatus: String? = data.getString("currentFilterStatus")
                    currentTopicTypeIconRes = R.drawable.zdp_ic_topic_type
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.COMMUNITY_TOPICS_LIST,
                        ZDeskEvents.Event.CLICK,
                        null,
                        ZDeskEvents.ActionName.COMMUNITY_TOPIC_LIST_FILTER_CHANGE,
                        null,
                        newTopicType
                    )
                    // An unknown type keeps the previous label. "ALLTOPICS" becomes a null type,
                    // meaning no type filter.
                    when(newTopicType){
                        "QUESTION" ->{
                            currentTopicTypeLabelRes = R.string.DeskPortal_Community_topic_type_question
                        }
                        "PROBLEM" ->{
                            currentTopicTypeLabelRes = R.string.DeskPortal_Community_topic_type_problem
                        }
                        "ANNOUNCEMENT" ->{
                            currentTopicTypeLabelRes = R.string.DeskPortal_Community_topic_type_announcement
                        }
                        "DISCUSSION" ->{
                            currentTopicTypeLabelRes = R.string.DeskPortal_Community_topic_type_discussion
                        }
                        "IDEA" ->{
                            currentTopicTypeLabelRes = R.string.DeskPortal_Community_topic_type_idea
                        }
                        "ALLTOPICS" ->{
                            newTopicType = null
                            currentTopicTypeLabelRes = R.string.DeskPortal_Community_topic_filterLabel
                        }
                        "UNREPLIEDPOSTS" ->{
                            currentTopicTypeLabelRes = R.string.DeskPortal_Community_topic_status_UNREPLIEDPOST
                        }
                    }
                    val icon = CommunityConfigHolder.getInstance().getTypeIconAndColor(newTopicType)
                    currentTopicTypeIconRes = icon.first
                    currentTopicTypeIconColor = icon.second
                    // The list reloads only when the type or the status changed. The label view is
                    // pushed in either case, but the icon view only when the type changed.
                    if(newTopicType != currentTopicType || newTopicStatus != currentTopicStatus){
                        val updateList = ArrayList<ZPlatformViewData>()
                        topicTypeLabelView?.let {
                            it.setData(currentTopicTypeLabelRes?.let { it1 -> deskCommonUtil.getString(
                                context, it1
                            )
                            })
                            updateList.add(it)
                        }
                        if(newTopicType != currentTopicType) {
                            topicTypeIconView?.let {
                                it.setImageData(placeHolderIcon = currentTopicTypeIconRes?.let { it1 -> deskCommonUtil.getDrawable(context, it1) })
                                currentTopicTypeIconColor?.let { color -> it.apply { dataColor = color } }
                                updateList.add(it)
                            }
                        }
                        // The new filter is stored before the refresh so that the reload reads it.
                        // The rows are replaced with an empty list so the cached-rows return does
                        // not fire.
                        currentTopicType = newTopicType
                        currentTopicStatus = newTopicStatus
                        fromIdx = 1
                        currentListData = arrayListOf()
                        uiHandler?.refresh()
                        uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader,updateList)
                    }
                }
            }

            "sortFilter" -> {
                // A missing "selectedId" still counts as a change when an option was set. The
                // option becomes null, the label shows relevance and searches send no sortBy.
                if (currentTopicSortOption != data?.getString("selectedId")) {
                    currentTopicSortOption = data?.getString("selectedId")
                    changeSortLabelValue()
                    fromIdx = 1
                    currentListData = arrayListOf()
                    uiHandler?.refresh()
                    // The sort label is pushed only when the header view has already been bound.
                    topicSortLabelView?.let {
                        it.setData(currentTopicSortLabelRes?.let { it1 -> deskCommonUtil.getString(context, it1) })
                        uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader,it)
                    }
                }
            }
        }
    }

    override fun retryAction() {
        super.retryAction()
        // Refreshes the list after the parent's retry handling so the load runs again.
        uiHandler?.refresh()
    }

    override fun handleSilentRefresh() {
        // With needSync set, the next load reads the local table. When search is enabled, the
        // search branch runs first and the flag stays set for a later non-search load.
        if(needSync){
            currentListData.clear()
            silentRefresh = true
            fromIdx = 1
            uiHandler?.refresh()
        } else {
            super.handleSilentRefresh()
        }
    }

    /**
     * This page size sets the request limit, the fromIdx step and the continuation test for cached
     * topics.
     */
    override fun getLoadMoreOffset(): Int {
        return 25
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // The no-category default is set before the parent initializes. Arguments read later may
        // replace it.
        categoryId = "-1"
        super.initialize(
            arguments,
            onSuccess,
            onFail,
            listUIHandler,
            navigationHandler
        )

        // Values that are already non-null are kept. Only missing ones get the generic filter
        // label and icon.
        currentTopicTypeLabelRes =
            currentTopicTypeLabelRes ?: R.string.DeskPortal_Community_topic_filterLabel
        currentTopicTypeIconRes =
            currentTopicTypeIconRes ?: R.drawable.zdp_ic_topic_type
        currentTopicTypeIconColor = CommunityConfigHolder.getInstance().getTypeIconAndColor(currentTopicType).second


        if(arguments!=null){
            arguments?.let {
                val categDataString = it.getString("categData")
                if(categDataString !=null){
                    // A category passed as JSON supplies the id, the title, the permissions and
                    // the side-menu sync.
                    categData = gson.fromJson(categDataString, CommunityCategoryEntity::class.java)
                    categData?.let {category ->
                        categoryId = category.id
                        titleToShow = category.name
                        categPerm = category.permissions
                        screenTitle = category.name
                        syncCategIdToSideMenu(categData?.parentCategoryId, categoryId)
                    }
                }
            }
        }
        searchCategory = arguments?.getString("communitySearchCategoryId")
        // "communityCategId" overrides the id taken from "categData".
        arguments?.getString("communityCategId")?.let {
            categoryId = it
        }
        arguments?.getString("communityParentCategId")?.let {
            parentCategoryId = it
        }
        // Bundle.getBoolean returns false for a missing key, so these flags become false unless
        // the arguments themselves are null.
        arguments?.getBoolean("isLocked")?.let { isCategoryLocked = it }
        arguments?.getBoolean("isParentLocked")?.let { isParentLocked = it }
        arguments?.getString("listType")?.let { listType = it }
        // An announcement list fixes the type filter only when there is no saved instance state.
        // "stickyPosts" asks the repository for sticky topics.
        if(listType == "ANNOUNCEMENT"){
            if(savedInstanceBundle == null) {
                currentTopicType = "ANNOUNCEMENT"
                val icon = CommunityConfigHolder.getInstance().getTypeIconAndColor(currentTopicType)
                currentTopicTypeIconRes = icon.first
                currentTopicTypeIconColor = icon.second
                currentTopicTypeLabelRes = R.string.DeskPortal_Community_topic_type_announcement
            }
        } else if(listType == "stickyPosts"){
            isSticky = true
        }

        arguments?.getString("userId")?.let {
            userIdToCheckPost = it
        }
        // The "sortOption" argument is used only when no sort option is set yet.
        if(currentTopicSortOption == null) {
            arguments?.getString("sortOption")?.let {
                currentTopicSortOption = it
                changeSortLabelValue()
            }
        }

        selectedTag = arguments?.getString("selectedTag")
        needSync = arguments?.getBoolean("isFromCateg",false) ?: false
        // The screen counts as locked when either its category or the parent category is locked.
        isLocked = isCategoryLocked || isParentLocked
        onSuccess.invoke()
        isCategoryLocked = isCategoryLocked || isParentLocked
        titleToShow =
            deskCommonUtil.getString(
                context,
                R.string.DeskPortal_Dashboard_community_title
            )
        screenTitle = titleToShow
        // Renders every segment and then subscribes for new-topic results. The search-string
        // result key is subscribed only in search mode.
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        navHandler?.subscribeForResult("addTopicRes")
        if (isSearchEnabled) {
            navHandler?.subscribeForResult(ZDPCommonConstants.COMMUNITY_ID)
        }
        // The community search category follows the final categoryId, so it is "-1" when no
        // category argument was given.
        currentCommunitySearchCategory = categoryId
    }
}
