/*
 * Feeds a bottom-sheet pick list for lookup fields and picks one of four repository calls by the
 * field API name read from the launch arguments. initialize stores the field name, department,
 * layout and a flag for an extra "all" row before it hands off to the base binder.
 * getZPlatformListData turns each response into rows and marks already-selected ones with the
 * selectedCell pattern. It passes them to invokeSuccess, which handles paging, empty states and
 * list bookkeeping. The base class's fromIdx, searchString, oldListData and currentListData are
 * shared state that these calls read and change between pages.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.common.databinders.ZDPBottomSheetPickListBinder
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class AddEditTicketLookupBottomSheetBinder(var con: Context) :
    ZDPBottomSheetPickListBinder(con) {

    /**
     * The repository is looked up once per binder, using the constructor context.
     */
    private val apiRepository: TicketsRepository = RepositoryLocator.getInstance().getAPIRepoInstance(con)

    private var fieldApiName: String = ""
    /**
     * Stays "-1" when the bundle has no deptId, and is passed unchanged to getProducts and
     * getTemplates.
     */
    private var departmentId: String = "-1"
    private var layoutId: String = "-1"
    private var selectedId: String? = null
    /**
     * When true, getAllIdData puts an extra row ahead of each account or department page.
     */
    private var showAllId: Boolean = false
    /**
     * Starts false, so a load-more request that arrives before any full page has loaded returns
     * without calling either callback.
     */
    private var isLoadMoreAvail: Boolean = false

    override fun getDiffUtil(): ZPlatformDiffUtil {
        return object : ZPlatformDiffUtil() {
            override fun isItemSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // With no previous snapshot no item counts as the same, so the diff treats the
                // whole list as new.
                return if (oldListData.isEmpty()) false else (oldListData[oldItemPosition] as ZPlatformContentPatternData).uniqueId == (currentListData[newItemPosition] as ZPlatformContentPatternData).uniqueId
            }

            override fun isContentSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Compares only uniqueId, like isItemSame but without the empty-list guard.
                return (oldListData[oldItemPosition] as ZPlatformContentPatternData).uniqueId == (currentListData[newItemPosition] as ZPlatformContentPatternData).uniqueId
            }
        }
    }

    /**
     * Page size sent to the repositories, and the step fromIdx advances by after a page.
     */
    override val loadMoreOffset: Int get() {
        return 50
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // Each key replaces its default only when the bundle holds a value for it.
        arguments?.getString("fieldApiName")?.let {
            this.fieldApiName = it
        }
        arguments?.getString("deptId")?.let {
            this.departmentId = it
        }
        arguments?.getString("layoutId")?.let {
            this.layoutId = it
        }
        this.showAllId =
            arguments?.getBoolean("123001", false) ?: false
        // The fields are set before the base initialize runs, so they are in place for whatever it
        // starts.
        super.initialize(arguments, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
    }

    override fun getZPlatformListData(
        onSuccess: (list: ArrayList<ZPlatformContentPatternData>?) -> Unit,
        onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        isLoadMore: Boolean
    ) {
        val data = ArrayList<ZPlatformContentPatternData>()
        // When the last page was not full there is nothing more to fetch, and neither callback
        // fires.
        if (isLoadMore && !isLoadMoreAvail) return
        // A field name that matches none of these branches loads nothing and calls back neither
        // onSuccess nor onFail.
        when (fieldApiName) {
            "departmentId" -> {
                apiRepository.getDepartments(
                    {
                        // Departments are filtered locally with a case-insensitive substring match
                        // on name, and entries with a null name drop out while searching.
                        val filteredData = if (TextUtils.isEmpty(searchString)) it else it.filter {
                            it.name?.contains(
                                searchString!!,
                                ignoreCase = true
                            ) == true
                        }

                        filteredData.forEach {
                            // Departments without an id are skipped.
                            it.id?.let { id ->
                                data.add(
                                    ZPlatformContentPatternData(
                                        id,
                                        it.name,
                                        if (isSelected(id)) "selectedCell" else null
                                    )
                                )
                            }
                        }
                        // fromIdx advances only when searchString is null, so an empty string
                        // counts as a search here.
                        invokeSuccess(searchString == null,data, onSuccess, onFail)
                    },
                    {
                        // A failed request is shown as the no-data state, not as an error state.
                        invokeSuccess(true, ArrayList(), onSuccess, onFail)
                    }
                )
            }

            "productId" -> {
                // The search runs on the server, and the reply echoes its query; a reply is used
                // only if that query still equals the current text (null read as ""), so late
                // answers for older text are dropped silently.
                apiRepository.getProducts(
                    departmentId,
                    searchString ?: "",
                    fromIdx,
                    loadMoreOffset,
                    { products, query ->
                        if((searchString ?: "") == query) {
                            products.orEmpty().forEach {
                                data.add(ZPlatformContentPatternData(it.id,it.productName,if (isSelected(it.id!!)) "selectedCell" else null))
                            }
                            invokeSuccess(searchString == null,data, onSuccess, onFail)
                        }
                    },
                    {
                        invokeSuccess(true, ArrayList(), onSuccess, onFail)
                    }
                )
            }

            "template" -> {
                // Templates are fetched a page at a time, but the search filter is applied locally
                // and only to the page just fetched.
                apiRepository.getTemplates(
                    departmentId,
                    layoutId,
                    fromIdx,
                    loadMoreOffset,
                    {
                        val filteredData =
                            if (TextUtils.isEmpty(searchString)) it else it?.filter {
                                it.ticketTemplateName.contains(
                                    searchString!!,
                                    ignoreCase = true
                                )
                            }
                        // A null response leaves data empty, which leads to the no-data state.
                        filteredData?.let {
                            it.forEach {
                                data.add(
                                    ZPlatformContentPatternData(
                                        it.id,
                                        it.ticketTemplateName,
                                        if (isSelected(it.id)) "selectedCell" else null
                                    )
                                )
                            }
                        }
                        invokeSuccess(searchString == null,data, onSuccess, onFail)
                    }
                )
            }

            "accountId" -> {
                // Accounts are searched on the server with the raw searchString, and a reply
                // counts only when its query still equals that text.
                apiRepository.getAccounts(fromIdx,loadMoreOffset,searchString,{ accountList , query ->
                    if(searchString == query) {
                        accountList.orEmpty().forEach {
                            data.add(
                                ZPlatformContentPatternData(
                                    it.id,
                                    it.accountName,
                                    if (isSelected(it.id)) "selectedCell" else null
                                )
                            )
                        }
                        // Unlike the other branches, the account offset always advances, even
                        // while searching.
                        invokeSuccess(true,data, onSuccess, onFail)
                    }
                })
            }
        }
    }

    /**
     * Example: a first page of 50 rows with no search enables load-more, sets isLoadMoreAvail,
     * moves fromIdx from 0 to 50 and appends the rows to currentListData.
     */
    private fun invokeSuccess(
        changeFromIdx: Boolean,
        values: ArrayList<ZPlatformContentPatternData>,
        onSuccess: (list: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        if(values.isEmpty()) {
            // An empty page stops further paging.
            uiHandler?.enableLoadMore(false)
            noDataErrorImg = R.drawable.zdp_ic_no_data
            noDataErrorImgDark = R.drawable.zdp_ic_no_data_night
            noDataErrorRes = R.string.DeskPortal_Nodatamsg_general
            noDataErrorDesc = ""
            // When a search produced nothing, the search-specific image and message replace the
            // general no-data ones.
            if (!searchString.isNullOrEmpty()) {
                noDataErrorImg = R.drawable.zdp_ic_error_search
                noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
                noDataErrorRes = R.string.DeskPortal_errormsg_no_matching_results
                noDataErrorDesc = ""
            }
            // The sheet closes on collapse only when the empty result came from non-blank search
            // text.
            needToCloseOnCollapse = !searchString?.toString().isNullOrBlank()
            // Both lists are cleared so the next non-empty page is diffed from scratch.
            oldListData.clear()
            currentListData.clear()
            onFail.invoke(ZPlatformUIProtoConstants.ZPUIStateType.noData)
            uiHandler?.setExpanded(true)
        }
        else {
            // Both checks rely on 50 matching loadMoreOffset; for example, a page of 49 rows
            // ends paging.
            uiHandler?.enableLoadMore(values.size >= 50)
            // Another request is allowed only after exactly 50 rows.
            isLoadMoreAvail = values.size == 50
            if(changeFromIdx) {
                fromIdx = fromIdx+ loadMoreOffset
            }
            val finalList = ArrayList<ZPlatformContentPatternData>()
            // The optional "all" row goes ahead of the page's rows.
            getAllIdData()?.let { finalList.add(it) }
            finalList.addAll(values)
            oldListData.clear()
            // The snapshot is taken before onSuccess and currentListData grows after it, so the
            // diff sees the previous list against the enlarged one.
            oldListData.addAll(currentListData)
            needToCloseOnCollapse = false
            onSuccess.invoke(finalList)
            currentListData.addAll(finalList)
            if(!isSearchEnabled) {
                // The search bar is shown once more than five rows are present, and this is
                // checked only while search is not already on.
                needSearch = finalList.size > 5
                uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            }
        }
    }

    /**
     * Returns a row with the fixed id "201" for accounts or "101" for departments, marked if that
     * id is selected, or null for other fields or when showAllId is false.
     */
    private fun getAllIdData(): ZPlatformContentPatternData? {
        return if (showAllId) {
            when (fieldApiName) {
                "accountId" -> {
                    ZPlatformContentPatternData(
                        "201",
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Ticket_Label_all_account
                        ),
                        if (isSelected("201")) "selectedCell" else null
                    )
                }

                "departmentId" -> {
                    ZPlatformContentPatternData(
                        "101",
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Ticket_Label_all_dept
                        ),
                        if (isSelected("101")) "selectedCell" else null
                    )
                }

                else -> null
            }
        } else {
            null
        }
    }
}
