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

/**
 * Bottom-sheet picker for a single lookup field, chosen by fieldApiName: departments, products,
 * templates or accounts, paged 50 at a time.
 */
class AddEditTicketLookupBottomSheetBinder(var con: Context) :
    ZDPBottomSheetPickListBinder(con) {

    private val apiRepository: TicketsRepository = RepositoryLocator.getInstance().getAPIRepoInstance(con)

    private var fieldApiName: String = ""
    private var departmentId: String = "-1"
    private var layoutId: String = "-1"
    private var selectedId: String? = null
    private var showAllId: Boolean = false
    private var isLoadMoreAvail: Boolean = false

    override fun getDiffUtil(): ZPlatformDiffUtil {
        return object : ZPlatformDiffUtil() {
            override fun isItemSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return if (oldListData.isEmpty()) false else (oldListData[oldItemPosition] as ZPlatformContentPatternData).uniqueId == (currentListData[newItemPosition] as ZPlatformContentPatternData).uniqueId
            }

            override fun isContentSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return (oldListData[oldItemPosition] as ZPlatformContentPatternData).uniqueId == (currentListData[newItemPosition] as ZPlatformContentPatternData).uniqueId
            }
        }
    }

    override fun getLoadMoreOffset(): Int {
        return 50
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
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
        super.initialize(arguments, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
    }

    override fun getZPlatformListData(
        onSuccess: (list: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        isLoadMore: Boolean
    ) {
        val data = ArrayList<ZPlatformContentPatternData>()
        // A load-more request is dropped unless the previous page came back full, so a short page
        // ends paging.
        if (isLoadMore && !isLoadMoreAvail) return
        when (fieldApiName) {
            "departmentId" -> {
                apiRepository.getDepartments(
                    {
                        // Departments arrive as one unpaged list and are filtered locally by a
                        // case-insensitive name match on the search text.
                        val filteredData = if (TextUtils.isEmpty(getSearchString())) it else it.filter {
                            it.name?.contains(
                                getSearchString()!!,
                                ignoreCase = true
                            ) == true
                        }

                        filteredData.forEach {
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
                        // The start index only advances when no search is active, so search
                        // results never move the paging offset.
                        invokeSuccess(getSearchString() == null,data, onSuccess, onFail)
                    },
                    {
                        // A failed request is shown as an empty list, which takes the no-data path
                        // instead of onFail with an error state.
                        invokeSuccess(true, ArrayList(), onSuccess, onFail)
                    }
                )
            }

            "productId" -> {
                apiRepository.getProducts(
                    departmentId,
                    getSearchString() ?: "",
                    getFromIdx(),
                    getLoadMoreOffset(),
                    { products, query ->
                        if(getSearchString() != query) {
                            products.forEach {
                                // Products without an id fail here with a null-pointer error,
                                // unlike departments, which skip rows whose id is null.
                                data.add(ZPlatformContentPatternData(it.id,it.productName,if (isSelected(it.id!!)) "selectedCell" else null))
                            }
                            invokeSuccess(getSearchString() == null,data, onSuccess, onFail)
                        }
                    },
                    {
                        invokeSuccess(true, ArrayList(), onSuccess, onFail)
                    }
                )
            }

            "template" -> {
                apiRepository.getTemplates(
                    departmentId,
                    layoutId,
                    getFromIdx(),
                    getLoadMoreOffset(),
                    {
                        val filteredData =
                            if (TextUtils.isEmpty(getSearchString())) it else it?.filter {
                                it.ticketTemplateName.contains(
                                    getSearchString()!!,
                                    ignoreCase = true
                                )
                            }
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
                        invokeSuccess(getSearchString() == null,data, onSuccess, onFail)
                    }
                )
            }

            "accountId" -> {
                apiRepository.getAccounts(getFromIdx(),getLoadMoreOffset(),getSearchString(),{ accountList , query ->
                    if(getSearchString() == query) {
                        accountList.forEach {
                            data.add(
                                ZPlatformContentPatternData(
                                    it.id,
                                    it.accountName,
                                    if (isSelected(it.id)) "selectedCell" else null
                                )
                            )
                        }
                        // Accounts always advance the start index, even while searching, because
                        // the search is applied on the server side.
                        invokeSuccess(true,data, onSuccess, onFail)
                    }
                })
            }
        }
    }

    /**
     * Applies one page of results: an empty page shows the no-data state, otherwise the rows are
     * appended and the diff base is updated.
     */
    private fun invokeSuccess(
        changeFromIdx: Boolean,
        values: ArrayList<ZPlatformContentPatternData>,
        onSuccess: (list: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // An empty page clears both lists, so an empty load-more also wipes rows that were already
        // shown.
        if(values.isEmpty()) {
            getUiHandler()?.enableLoadMore(false)
            setNoDataErrorImg(R.drawable.zdp_ic_no_data)
            setNoDataErrorImgDark(R.drawable.zdp_ic_no_data_night)
            setNoDataErrorRes(R.string.DeskPortal_Nodatamsg_general)
            setNoDataErrorDesc("")
            // The generic no-data message is replaced by the no-matching-results message when a
            // search text is present.
            if (!getSearchString().isNullOrEmpty()) {
                setNoDataErrorImg(R.drawable.zdp_ic_error_search)
                setNoDataErrorImgDark(R.drawable.zdp_ic_error_search_night)
                setNoDataErrorRes(R.string.DeskPortal_errormsg_no_matching_results)
                setNoDataErrorDesc("")
            }
            // Only an empty result from a non-blank search lets the sheet close on collapse.
            setNeedToCloseOnCollapse(!getSearchString()?.toString().isNullOrBlank())
            oldListData.clear()
            currentListData.clear()
            onFail.invoke(ZPlatformUIProtoConstants.ZPUIStateType.noData)
            getUiHandler()?.setExpanded(true)
        }
        else {
            // Both checks rely on 50 matching getLoadMoreOffset(); for example, a page of 49 rows
            // ends paging.
            getUiHandler()?.enableLoadMore(values.size >= 50)
            isLoadMoreAvail = values.size == 50
            if(changeFromIdx) {
                setFromIdx(getFromIdx()+ getLoadMoreOffset())
            }
            val finalList = ArrayList<ZPlatformContentPatternData>()
            // The optional "all" row is put in front of every page, so it is repeated on each
            // load-more.
            getAllIdData()?.let { finalList.add(it) }
            finalList.addAll(values)
            oldListData.clear()
            // The old list holds the rows shown before this page, so the diff sees only the
            // appended rows as new.
            oldListData.addAll(currentListData)
            setNeedToCloseOnCollapse(false)
            onSuccess.invoke(finalList)
            currentListData.addAll(finalList)
            if(!isSearchEnabled()) {
                // The search bar appears only when the first rendered list has more than five
                // rows, and it is never removed afterwards.
                setNeedSearch(finalList.size > 5)
                getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
            }
        }
    }

    /**
     * Builds the synthetic "all" row for accounts (id 201) or departments (id 101), but only when
     * the 123001 flag is set.
     */
    private fun getAllIdData(): ZPlatformContentPatternData? {
        return if (showAllId) {
            when (fieldApiName) {
                "accountId" -> {
                    ZPlatformContentPatternData(
                        "201",
                        getDeskCommonUtil().getString(
                            getContext(),
                            R.string.DeskPortal_Ticket_Label_all_account
                        ),
                        if (isSelected("201")) "selectedCell" else null
                    )
                }

                "departmentId" -> {
                    ZPlatformContentPatternData(
                        "101",
                        getDeskCommonUtil().getString(
                            getContext(),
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
