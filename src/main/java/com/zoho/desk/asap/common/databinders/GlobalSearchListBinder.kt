/*
 * Runs a paged search across the modules named in the opening bundle. A search string arrives as a
 * navigation result, resets paging and asks the UI to refresh, which leads to getZPlatformListData
 * querying the repository with the current offset, limit, module list and locale. Each JSON object
 * in the response becomes a row keyed by its id and is kept in currentListData, so a non-refresh
 * reload reuses it. bindListItem turns a row's module into a title, a section label and a date.
 * doPerform stores the chosen item's fields in properties that getBundle then copies into the
 * detail screen's arguments, so getBundle depends on doPerform having run first.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class GlobalSearchListBinder(context: Context): ZDPortalListBinder(context) {
    /**
     * Module names read from "globalSearchPages" and sent as one comma-joined searchModule query
     * value.
     */
    private var searchModules:ArrayList<String>? = null
    private val repository:DeskBaseAPIRepository = DeskBaseAPIRepository.getInstance(this.context)
    /**
     * The "from" value of the next request; it starts at 1, grows by limit only after a full page,
     * and goes back to 1 when a new search string arrives. For example, a first request with
     * from=1 that returns 50 rows makes the next one from=51.
     */
    private var pageOffset = 1
    private var hasMore = false
    /**
     * Page size sent as "limit"; a page of exactly this many rows is taken to mean more may
     * follow.
     */
    private val limit = 50

    /**
     * These hold the item chosen in doPerform until getBundle copies them into the navigation
     * arguments.
     */
    private var itemId:String? = null
    private var moduleName:String? = null
    private var ticketNumber:String? = null
    private var topicSubject:String? = null
    private var articleTitle:String? = null
    private var categoryName:String? = null

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        searchModules = bundle?.getStringArrayList("globalSearchPages")
        // Subscribing here is what routes search strings sent under ALL_ID to onResultData.
        navHandler?.subscribeForResult(ZDPCommonConstants.ALL_ID)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        onSuccess()
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Rows whose data is not a JsonObject come back with their view items untouched.
        val jsonObject = data.data as JsonObject?
        if (jsonObject != null){
            var title = ""
            var subTitle = ""
            var date = ""
            // The module decides which JSON fields fill the row; an unlisted module leaves title,
            // label and date as empty strings.
            when(jsonObject.get("module").asString){
                "tickets" -> {
                    title = jsonObject.get("subject").asString
                    subTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_myticket_title)
                    date = jsonObject.get("customerResponseTime").asString
                }
                "Community" -> {
                    title = jsonObject.get("subject").asString
                    subTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_community_title)
                    date = jsonObject.get("createdTime").asString
                }
                "Solutions" -> {
                    title = jsonObject.get("title").asString
                    subTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_helpcenter_title)
                    date = jsonObject.get("createdTime").asString
                }
            }
            // The "contactName" slot shows the module label and the "dueDate" slot shows the
            // formatted date.
            items.forEach {
                when(it.key){
                    "subject" -> it.setData(title)
                    "contactName" -> it.setData(subTitle)
                    "dueDate" -> it.setData(deskCommonUtil.getDisplayTimeString(context, date).toString())
                }
            }
        }
        return items
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        pageScreenKey: String?,
        isRefresh: Boolean
    ) {
        // Rows already loaded are handed back without a request unless a refresh is asked for.
        if (currentListData.isNotEmpty() && !isRefresh){
            onListSuccess(currentListData)
            return
        }
        // A null or blank search string skips the query and shows the start-search empty state
        // instead.
        val searchStr = searchString?.ifBlank { null }
        if (searchStr != null){
            noDataErrorImg = R.drawable.zdp_ic_error_search
            noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
            noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_matching_results
            noDataErrorDescRes = ""
            repository.globalSearch(object: ZDPortalCallback.GlobalSearchCallback{
                override fun onSearchCompleted(jsonObject: JsonObject?) {
                    // Results of a search that has since been replaced are ignored
                    if (searchStr == searchString){
                        val dataArray = jsonObject?.get("data")?.asJsonArray
                        // Only an empty array counts as no data; a missing "data" field takes the
                        // else branch, where null is not equal to limit, so hasMore becomes false
                        // and an empty list is passed on.
                        if (dataArray?.size() == 0){
                            onFail.invoke(ZPlatformUIProtoConstants.ZPUIStateType.noData)
                        } else {
                            // Offset and hasMore are updated before the rows are passed on, so the
                            // next page request already uses the advanced "from".
                            if (dataArray?.size() == limit){
                                pageOffset += limit
                                hasMore = true
                            }else {
                                hasMore = false
                            }
                            val listItems= arrayListOf<ZPlatformContentPatternData>()
                            dataArray?.forEach {type->
                                (type as JsonObject?)?.let{
                                    // Each row's key is the item's "id", which bindListItem and
                                    // doPerform do not read; they use the JSON kept as the row
                                    // data.
                                    listItems.add(ZPlatformContentPatternData(it.get("id")?.asString!!, type))
                                }
                            }
                            // Appending rather than replacing lets the cache build up across pages
                            // until a new search clears it.
                            currentListData.addAll(listItems)
                            onListSuccess.invoke(listItems)
                            // Load-more is switched on or off to match whether this page was full.
                            uiHandler?.enableLoadMore(hasMore)
                        }
                    }
                }

                override fun onException(zdPortalException: ZDPortalException?) {
                    invokeOnFail(onFail, zdPortalException)
                }
            }, hashMapOf<String, String>().apply {
                put("from",pageOffset.toString())
                put("limit", limit.toString())
                // A list such as [tickets, Solutions] prints as "[tickets, Solutions]", and
                // stripping brackets and spaces gives "tickets,Solutions".
                put("searchModule", searchModules.toString().removeSurrounding("[", "]").replace(" ", ""))
                put("searchStr", searchStr)
                put("locale", DeskCommonUtil.getInstance().getLanguage())
            })
        } else {
            noDataErrorHeaderRes = R.string.DeskPortal_errormsg_your_search_ends
            noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_Label_start_search)
            noDataErrorImg = R.drawable.zdp_ic_start_search
            noDataErrorImgDark = R.drawable.zdp_ic_start_search_night
            onFail.invoke(ZPlatformUIProtoConstants.ZPUIStateType.noData)
        }

    }

    /**
     * Reports the page size as the load-more offset, the same step pageOffset advances by.
     */
    override fun getLoadMoreOffset(): Int  = limit

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // The base handling runs for every action; only "openDetail" reads the row's JSON and
        // navigates.
        if (actionKey == "openDetail") ((data as ZPlatformContentPatternData).data as JsonObject?)?.let {
            itemId = it.get("id").asString
            moduleName = it.get("module").asString
            // Each known module stores its own extra field and opens its own detail screen; an
            // unlisted module stores only id and module and does not navigate.
            when(moduleName){
                "tickets" -> {
                    // A null navHandler returns from doPerform before any navigation, leaving the
                    // stored fields set.
                    ticketNumber = it.get("ticketNumber").asString
                    (navHandler ?: return).startNavigation(ZPlatformNavigationData.invoke().add()
                        .setNavigationKey("ticketDetailScreen").passData(getBundle(actionKey)).build())
                }
                "Community" -> {
                    topicSubject = it.get("subject").asString
                    (navHandler ?: return).startNavigation(ZPlatformNavigationData.invoke().add()
                        .setNavigationKey("communityTopicDetailScreen").passData(getBundle(actionKey)).build())
                }
                "Solutions" -> {
                    articleTitle = it.get("title").asString
                    // The category name is nested inside the article's "category" object.
                    categoryName = it.get("category").asJsonObject.get("name").asString
                    (navHandler ?: return).startNavigation(ZPlatformNavigationData.invoke().add()
                        .setNavigationKey("kbArticleDetailScreen").passData(getBundle(actionKey)).build())
                }
            }
        }
    }

    /**
     * Adds item arguments to the base bundle, chosen by the moduleName that doPerform stored last.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        if (actionKey == "openDetail"){
            when(moduleName){
                "tickets" -> {
                    bundle.putString("ticketId", itemId)
                    bundle.putString("ticketNumber", ticketNumber)
                }
                "Community" -> {
                    bundle.putString("communityTopicId", itemId)
                    bundle.putString("topicSubject", topicSubject)
                    // Community detail gets these two keys with null values rather than having
                    // them absent.
                    bundle.putString("isLocked", null)
                    bundle.putString("communityPermission", null)
                }
                "Solutions" -> {
                    bundle.putString("articleId", itemId)
                    bundle.putString("categoryName", categoryName)
                    bundle.putString("articleTitle", articleTitle)
                }
            }
            // Every "openDetail" bundle hides the side menu, whatever the module.
            bundle.putBoolean("isHideSideMenu", true)
        }
        return bundle
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        if (requestKey == ZDPCommonConstants.ALL_ID){
            bundle?.getString("searchString")?.let{
                // A repeated search string is ignored, so the list is not reloaded for the same
                // query.
                if (searchString != it){
                    searchString = it
                    // Clearing the cache and resetting the offset before refresh makes
                    // getZPlatformListData skip its cached branch and query again from the first
                    // page.
                    currentListData.clear()
                    pageOffset = 1
                    uiHandler?.refresh()
                }
            }
        }
    }

    override fun retryAction() {
        super.retryAction()
        // After the base retry handling, a refresh requests the list data again.
        uiHandler?.refresh()
    }
}
