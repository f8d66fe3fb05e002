/*
 * Drives a ticket list screen: it binds header and row views, loads pages of tickets from the
 * ticket list call or, in search mode, from the search call, and opens the detail, creation and
 * sort-picker screens. The filter fields (status, department, account and ticket type) and the
 * sort option feed both the request parameters and the local cache query. Paging state lives in
 * fromIdx and currentListData. refreshList and the sort result reset that state to page one before
 * asking the UI handler to refresh. Results from other screens come back through onResultData,
 * keyed by the request keys subscribed in initialize or set on navigation.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsFetchCallback
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsSyncCallback
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class TicketsListBinder(context: Context) : ZDPortalListBinder(context, ZDPCommonConstants.TICKETS_ID) {

    private val apiRepository = RepositoryLocator.getInstance().getAPIRepoInstance(context)
    /**
     * Sent as the "status" parameter, passed to the cache query and row rendering, and also used
     * as a subscribed request key, so filter results for this list come back under it.
     */
    private var currentStatus: String = "open"
    /**
     * Initial filter values: while selectedDeptId is "101" and selectedAccountId is "201",
     * getParamsForHttp adds no parameter from them, and while selectedTicketType is "1101" the
     * owner fields in each row are hidden.
     */
    private var selectedDeptId: String = "101"
    private var selectedAccountId = "201"
    private var selectedTicketType = "1101"
    /**
     * Set by every rendered page; while false, a load-more request returns without calling either
     * callback.
     */
    private var isLoadMoreAvailable = false
    private var selectedTicket: TicketEntity? = null
    private var currentException: ZDPortalException? = null
    /**
     * String resource derived from currentSortOption by changeSortLabelValue; it stays null until
     * a sort option has been set.
     */
    private var currentSortLabelRes: Int? = null
    private var currentSortOption: String? = null
    /**
     * Kept from bindItems so that a new sort choice can update the header label in place, without
     * binding the header again.
     */
    private var sortLabelView: ZPlatformViewData? = null
    private var sortOptionsMap: LinkedHashMap<String, String>? = null
    /**
     * True while cached first-page rows are on screen and the server result is still pending; the
     * next fetch success or failure sets it again.
     */
    private var isTicketFetchInProgress = false
    private var needRefreshAfterFetch = false
    /**
     * Gate for getZPlatformListData. It starts true and becomes false when initialize gets a
     * currentStatus argument. It turns true again when the first result for that status reaches
     * onResultData, which then refreshes the list.
     */
    private var resultSet = true

    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when (it.key) {
                "zpSortDownArrow" -> {
                    it.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_down_arrow))
                }
                "ticketSearchSortLabel" -> {
                    sortLabelView = it
                    // If no sort option has been set yet, the label is given null.
                    it.setData(currentSortLabelRes?.let { res -> deskCommonUtil.getString(context, res) })
                }
                "zpAddTicketIcon" -> {
                    it.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_add))
                }
                "zpAddTicketLabel" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_addticket_title))
                }
            }
        }
        return items
    }

    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        // Data that is not a TicketEntity leaves the items untouched.
        val ticketData = data.data as? TicketEntity
        if (ticketData != null) {
            items.forEach {
                // Shared meta rendering runs on every item first, so the key-specific hiding below
                // overrides or extends what it set.
                TicketBinderUtil.getInstance(context).renderTicketMeta(ticketData, it, currentStatus = currentStatus)
                when (it.key) {
                    "zpticketowner", "zpticketownerseparator" -> {
                        it.isHide = selectedTicketType == "1101"
                    }
                    "zpdepartmentname" -> {
                        // The OR keeps a hide already set by renderTicketMeta; a non-"101"
                        // department filter also hides the name.
                        it.isHide = selectedDeptId != "101" || it.isHide
                    }
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "openTicketDetail" -> {
                // Stored before navigating because getBundle reads the ticket from this field, not
                // from the action data.
                selectedTicket = (data as? ZPlatformContentPatternData)?.data as? TicketEntity
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke()
                        .add().setNavigationKey("ticketDetailScreen")
                        .setRequestKey(actionKey)
                        .passData(getBundle(actionKey)).build()
                )
            }
            "addButtonClick" -> {
                val bundle = Bundle()
                var path = "ticketDepartmentScreen"
                // When formToLoad is set, its first value becomes departmentId and its second
                // layoutId, and the department screen is skipped for the property editor.
                val formToLoad = deskCommonUtil.formToLoad
                if (formToLoad != null) {
                    path = "ticketPropertyEditorScreen"
                    bundle.putString("departmentId", formToLoad.first)
                    bundle.putString("layoutId", formToLoad.second)
                }
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke()
                        .add().setNavigationKey(path)
                        .passData(bundle).build()
                )
            }
            "onTicketSearchSort" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke()
                        .setRequestKey(actionKey)
                        .add()
                        .passData(getBundle(actionKey)).build()
                )
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when(actionKey) {
            "openTicketDetail" -> {
                // With no selected ticket, only this flag is added to the base bundle.
                bundle.putBoolean("isHideSideMenu", isHideSideMenu)
                selectedTicket?.let {
                    bundle.putString("ticketId", it.id)
                    bundle.putString("ticketNumber", it.ticketNumber)
                    bundle.putString("ticketChannel", it.channel)
                }
            }
            "onTicketSearchSort" -> {
                // The picker bundle is built only when a sort option exists, with that option
                // passed as the current selection.
                currentSortOption?.let {
                    bundle.putAll(zdpCommonUtil.getBundleForPickList(getMapForSortOption(), deskCommonUtil.getString(context, R.string.DeskPortal_Label_sory_by), it))
                }
            }
        }
        return bundle
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        // A status passed in closes the resultSet gate until the filter result for that status
        // arrives.
        arguments?.getString("currentStatus")?.let {
            resultSet = false
            currentStatus = it
        }
        // Success is reported before the sort option is read and the segments are rendered.
        onSuccess.invoke()
        // A sort option chosen in the picker is kept if initialize runs again; the argument
        // applies only while none is set.
        if(currentSortOption == null) {
            arguments?.getString("sortOption")?.let { sortOption ->
                currentSortOption = sortOption
                changeSortLabelValue()
            }
        }
        listUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        listUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader)
        // The search-result subscription is made only in search mode, while the status key is
        // always subscribed.
        if(isSearchEnabled) navHandler?.subscribeForResult(ZDPCommonConstants.TICKETS_ID)
        navHandler?.subscribeForResult(currentStatus)
        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_myticket_title)
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        // Each filter value is replaced only when the result carries it. A refresh happens on the
        // first such result after the gate was closed, or when needRefresh is true.
        if(requestKey == currentStatus) {
            data?.getString("deptId")?.let { selectedDeptId = it }
            data?.getString("ticketType")?.let { selectedTicketType = it }
            data?.getString("accountId")?.let { selectedAccountId = it }
            if(!resultSet || data?.getBoolean("needRefresh", false) == true) {
                resultSet = true
                refreshList(null)
            }
        } else if (requestKey == ZDPCommonConstants.TICKETS_ID) {
            // Refreshes only when the query differs; a null query from the result still counts as
            // a change if a search string is set.
            if(searchString != data?.getString("searchString")) {
                refreshList(data?.getString("searchString"))
            }
        } else if (requestKey == "openTicketDetail") {
            // After a detail screen reports a change, the list is reloaded with the same query and
            // the result is passed on to the parent.
            if(data?.getBoolean("needRefresh", false) == true) {
                refreshList(searchString)
                navHandler?.setParentResult(requestKey, data)
            }
        } else if (requestKey == "onTicketSearchSort") {
            val currentOption = data?.getString("selectedId")
            // Picking the sort option that is already active does nothing. Otherwise the paging
            // state is reset by hand, unlike refreshList, so searchString is kept.
            if(currentSortOption != currentOption) {
                currentSortOption = currentOption
                changeSortLabelValue()
                fromIdx = 1
                currentListData = arrayListOf()
                uiHandler?.refresh()
                sortLabelView?.let {
                    it.setData(currentSortLabelRes?.let { res -> deskCommonUtil.getString(context, res) })
                    uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.floatingHeader, it)
                }
            }
        }
    }

    private fun changeSortLabelValue() {
        // Maps the same option ids as the picker map and the sortBy parameter; for example
        // "122336" gives the created-time label, and any id not listed, null included, gives
        // relevance.
        currentSortLabelRes = when (currentSortOption) {
            "122333" -> R.string.DeskPortal_Label_SortOption_relevance
            "122336" -> R.string.DeskPortal_Label_SortOption_created_time
            "122337" -> R.string.DeskPortal_Label_SortOption_modified_time
            else -> R.string.DeskPortal_Label_SortOption_relevance
        }
    }

    private fun getMapForSortOption() : LinkedHashMap<String, String> {
        // Built once and then reused. Insertion order is kept, so the picker lists relevance,
        // created time and modified time in that order.
        if(sortOptionsMap == null) {
            sortOptionsMap = LinkedHashMap<String, String>().apply {
                put("122333", deskCommonUtil.getString(context, R.string.DeskPortal_Label_SortOption_relevance))
                put("122336", deskCommonUtil.getString(context, R.string.DeskPortal_Label_SortOption_created_time))
                put("122337", deskCommonUtil.getString(context, R.string.DeskPortal_Label_SortOption_modified_time))
            }
        }
        return sortOptionsMap!!
    }

    override fun retryAction() {
        // Error code 104 opens the add-ticket screen instead of reloading. getBundle("") adds
        // nothing beyond the base bundle.
        if(currentException?.errorCode == 104) {
            navHandler?.startNavigation(
                ZPlatformNavigationData.invoke()
                    .add().setNavigationKey("navigateToAddTicket")
                    .passData(getBundle("")).build()
            )
        } else {
            uiHandler?.refresh()
        }
    }

    private fun refreshList(currentSearchQry: String?) {
        // Clears the cached rows and resets to the first page, so the next fetch starts from 1 and
        // replaces the list.
        needRefreshAfterFetch = false
        currentListData.clear()
        searchString = currentSearchQry
        fromIdx = 1
        uiHandler?.refresh()
    }

    override fun getZPlatformListData(
        onListSuccess: (listData: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        // No request and no callback while the gate is closed.
        if(!resultSet) return
        // A non-load-more request with rows already held is answered from currentListData, with no
        // network call.
        if(!isLoadMore && currentListData.isNotEmpty()) {
            onListSuccess.invoke(currentListData)
        } else {
            if(isLoadMore && !isLoadMoreAvailable) return
            val renderTickets: (List<TicketEntity>, Boolean, Boolean) -> Unit = { ticketsList, isLoadMoreAvail, isBgrefreshing ->
                renderTicketData(onListSuccess, ticketsList, isLoadMoreAvail, isBgrefreshing)
            }
            val loadMoreFail: (ZDPortalException) -> Unit = { exception ->
                checkDataAndInvokeOnFail(onFail, exception)
            }
            // Search responses are rendered only if their query still equals searchString, so a
            // reply to an older query is dropped.
            val searchSuccess : (List<TicketEntity>, Boolean, String) -> Unit = { ticketsList, isLoadMoreAvail, searchStr ->
                if(searchStr == searchString) {
                    renderTicketData(onListSuccess, ticketsList, isLoadMoreAvail, false)
                }
            }
            when {
                isSearchEnabled -> {
                    val searchStr = searchString
                    // These error fields are set before the call, so an empty result shows the
                    // no-match visuals; a blank query reports noData at once with the start-search
                    // visuals.
                    if(!searchStr.isNullOrBlank()) {
                        noDataErrorImg = R.drawable.zdp_ic_error_search
                        noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
                        noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_matching_results
                        noDataErrorDescRes = ""
                        ZDPortalTicketsAPI.searchTickets(TicketsFetchCallback(apiRepository, loadMoreFail, searchSuccess, searchStr), getSearchParamsForHttp(searchStr))
                    } else {
                        noDataErrorHeaderRes = R.string.DeskPortal_errormsg_your_search_ends
                        noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_Label_start_search)
                        noDataErrorImg = R.drawable.zdp_ic_start_search
                        noDataErrorImgDark = R.drawable.zdp_ic_start_search_night
                        onFail.invoke(ZPlatformUIProtoConstants.ZPUIStateType.noData)
                    }
                }
                !isSearchEnabled -> {
                    // The background flag from the callback also marks whether a fetch is still in
                    // progress.
                    val fetchSuccess : (ticketsList: List<TicketEntity>, isLoadMoreAvail: Boolean, isBgrefreshing: Boolean) -> Unit = {
                        ticketsList, isLoadMoreAvail, isBgrefreshing ->
                        isTicketFetchInProgress = isBgrefreshing
                        renderTickets.invoke(ticketsList, isLoadMoreAvail, isBgrefreshing)
                    }
                    val fetchFail: (ZDPortalException) -> Unit = { exception ->
                        currentException = exception
                        isTicketFetchInProgress = false
                        noDataErrorImg = R.drawable.zdp_ic_error_no_tickets
                        noDataErrorImgDark = R.drawable.zdp_ic_error_no_tickets_night
                        noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_tickets_header
                        noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_no_tickets_desc)
                        serverErrorHeaderRes = R.string.DeskPortal_Errormsg_ticket_fetch_failed
                        addBtnMsg = if(RepositoryLocator.getInstance().ticketConfiguration?.isAddTicketAllowed?.not() == true) -1 else R.string.DeskPortal_Dashboard_addticket_title
                        loadMoreFail.invoke(exception)
                    }
                    // The first page is served from the local cache first while the server fetch runs
                    if(fromIdx == 1) {
                        val localData = apiRepository.database.ticketDAO().checkConditionAndGetTickets(currentStatus, selectedTicketType, selectedDeptId, selectedAccountId)
                        if(localData.isNotEmpty()) {
                            // Cached rows are shown as a background refresh, so fromIdx stays at 1
                            // and load more stays off until the server page arrives.
                            fetchSuccess.invoke(localData, false, true)
                        }
                    }
                    ZDPortalTicketsAPI.getTicketsList(TicketsSyncCallback(apiRepository, fromIdx, currentStatus, selectedTicketType, selectedDeptId, selectedAccountId, fetchFail, fetchSuccess), getParamsForHttp(currentStatus))
                }
            }
        }
    }

    private fun getSearchParamsForHttp(searchStr: String) : HashMap<String, String> {
        val params = HashMap<String, String>()
        params["searchStr"] = searchStr
        params["from"] = fromIdx.toString()
        params["limit"] = getLoadMoreOffset().toString()
        // Only the stored department id is sent here; selectedDeptId and selectedAccountId are not
        // used in search.
        if (!TextUtils.isEmpty(apiRepository.prefUtil!!.departmentId)) {
            params["departmentId"] = apiRepository.prefUtil!!.departmentId
        }
        // Without a sort option, no sortBy is sent. "122336" sends "-createdTime", "122337" sends
        // "-modifiedTime", and any other id sends "relevance".
        currentSortOption?.let {
            params["sortBy"] = when (it) {
                "122336" -> "-createdTime"
                "122337" -> "-modifiedTime"
                else -> "relevance"
            }
        }
        params["type"] = "Mytickets"
        // The type starts as "Mytickets" and is replaced by "Alltickets" when account tickets are
        // enabled.
        if (apiRepository.prefUtil?.isAccountsTicketsEnabled == true) {
            params["type"] = "Alltickets"
        }
        return params
    }

    private fun getParamsForHttp(currentStatus: String) : HashMap<String, String> {
        val params = HashMap<String, String>()
        params["from"] = fromIdx.toString()
        params["limit"] = getLoadMoreOffset().toString()
        params["include"] = "assignee"
        params["status"] = currentStatus
        val prefUtil = apiRepository.prefUtil
        // A stored department id takes priority over the filter. For example, an empty stored id
        // with selectedDeptId "5" sends departmentId=5.
        if (!TextUtils.isEmpty(prefUtil!!.departmentId)) {
            params["departmentId"] = prefUtil.departmentId
        } else if(selectedDeptId != "101") {
            params["departmentId"] = selectedDeptId
        }
        if(selectedAccountId != "201") {
            params["accountId"] = selectedAccountId
        }
        // Any ticket type other than these three sends no type parameter.
        when(selectedTicketType) {
            "1101" -> {
                params["type"] = "Mytickets"
            }
            "1102" -> {
                params["type"] = "Alltickets"
            }
            "1103" -> {
                params["type"] = "Assignedtickets"
            }
        }
        return params
    }

    private fun renderTicketData(onListSuccess: (listData: ArrayList<ZPlatformContentPatternData>) -> Unit, ticketsList: List<TicketEntity>, isLoadMoreAvail: Boolean, isBgrefreshing: Boolean) {
        isLoadMoreAvailable = isLoadMoreAvail
        val resultList = arrayListOf<ZPlatformContentPatternData>()
        // Background (cached) pages neither clear the list nor advance paging. A real first page
        // clears currentListData first, so cached rows added before it do not stay in
        // currentListData. Each real page moves fromIdx on by 20, for example from 1 to 21.
        if(!isBgrefreshing) {
            if(fromIdx == 1) {
                currentListData.clear()
            }
            fromIdx += getLoadMoreOffset()
        }
        ticketsList.forEach {
            resultList.add(ZPlatformContentPatternData(it.id, it))
        }
        currentListData.addAll(resultList)
        // Only this batch goes to the callback, while currentListData holds every row so far, for
        // the cached reply in getZPlatformListData.
        onListSuccess.invoke(resultList)
        uiHandler?.enableLoadMore(isLoadMoreAvailable)
    }

    /**
     * Page size, used both as the limit parameter and as the fromIdx step.
     */
    override fun getLoadMoreOffset() = 20

}
