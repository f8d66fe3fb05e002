/*
 * Drives a department picker for ticket creation. It fetches departments from the tickets
 * repository and binds each one to title, content, logo and arrow views. While a search string is
 * set, it filters the cached list locally. It opens the ticket form with the chosen department's
 * id and name in a bundle. getZPlatformListData fills totalList from the API once, then replays or
 * filters that cache, while doPerform must record selectedDepartment before getBundle reads it.
 * initialize subscribes to three result keys that onResultData then handles.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class DepartmentsListBinder(con: Context) : BaseListBinder(con) {

    /**
     * Used only for the department fetch in getZPlatformListData.
     */
    private val apiRepository: TicketsRepository = RepositoryLocator.getInstance().getAPIRepoInstance(c)
    /**
     * Set by doPerform or by the single-department auto-pick; getBundle copies its id and name
     * when it is non-null.
     */
    private var selectedDepartment: DepartmentEntity? = null
    var con = con
    /**
     * Becomes true once a layoutPassOnRes result carrying true arrives and never returns to false;
     * it gates resumeFromBackStack.
     */
    private var layoutPassedOn = false

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // A payload that is not a DepartmentEntity gives a null model, so each view gets null data
        // instead of failing.
        val model = data.data as? DepartmentEntity
        items.forEach { view ->
            when (view.key) {
                "zptitle" -> {
                    view.setData(data = model?.name)
                }
                "zpcontent" -> {
                    // Falls back to the name when the description is null or blank, e.g.
                    // description "  " with name "Sales" shows "Sales"; the view is hidden only
                    // when both are blank or null.
                    val resultData =
                        if (!model?.description.isNullOrBlank()) model?.description else model?.name

                    view.setData(data = resultData)
                    view.setHide(resultData.isNullOrBlank())
                }
                "zplogoimage" -> {
                    // Logo comes from logoUrl, with placeholder text built from the department
                    // name.
                    view.setImageData(
                        placeHolderText = deskCommonUtil.getPlaceHolderText(model?.name),
                        photoURL = model?.logoUrl
                    )
                }
                "arrowIcon" -> {
                    view.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_right))
                }
            }
        }
        return items
    }


    override fun getBundle(actionKey: String): Bundle {
        return super.getBundle(actionKey).apply {
            // The search action gets no department data; every other key carries the last selected
            // department's id and name, if one is selected.
            if (actionKey != "zpsearch") {
                selectedDepartment?.let {
                    putString(
                        "departmentId",
                        it.id
                    )
                    putString(
                        "departmentName",
                        it.name
                    )
                }
            }
        }
    }

    override fun getZPlatformListData(
        onListSuccess: (listData: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (type: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {

        // Each success branch below refills oldListData with the previous currentListData before
        // replacing it; failure paths leave it empty.
        oldListData.clear()
        // Once departments are loaded and no search is active, the cached list is served without
        // another API call.
        if (
            totalList.isNotEmpty() && searchString.isNullOrBlank()
        ) {
            oldListData.addAll(currentListData)
            currentListData.clear()
            currentListData.addAll(totalList)
            onListSuccess(totalList)
            return
        }

        // The no-data image and header are switched to the search variants first, so an empty
        // match shows "no matching results".
        if (!searchString.isNullOrBlank()) {
            noDataErrorImg =
                com.zoho.desk.asap.common.R.drawable.zdp_ic_error_search
            noDataErrorImgDark =
                com.zoho.desk.asap.common.R.drawable.zdp_ic_error_search_night
            noDataErrorHeaderRes =
                com.zoho.desk.asap.common.R.string.DeskPortal_errormsg_no_matching_results
            noDataErrorDescRes = ""

            // Matches case-insensitively on searchName first, then on description, e.g. "bill"
            // matches a searchName "Billing" or a description containing "billing"; items whose
            // data is not a DepartmentEntity never match.
            val searchData = totalList.filterTo(ArrayList()) {
                val data = it.data as? DepartmentEntity
                val name = data?.searchName?.contains(searchString!!, true) ?: false
                if (!name) {
                    val item = it.data as? DepartmentEntity
                    item?.description?.contains(searchString!!, true) ?: false
                } else {
                    true
                }
            }
            if(searchData.isNotEmpty()) {
                oldListData.addAll(currentListData)
                currentListData.clear()
                currentListData.addAll(searchData)
                onListSuccess(searchData)
            }else{
                // An empty match is reported as failure code 104 and currentListData is left as it
                // was.
                invokeOnFail(
                    onFail,
                    ZDPortalException(
                        104,
                        "No data"
                    ),
                    false
                )
            }

        } else {
            // Reached only when no search is active and totalList is still empty.
            apiRepository.getDepartments({ data ->

                val result = data.map {
                    // Departments with a null id are dropped, because uniqueId needs a value.
                    ZPlatformContentPatternData(
                        uniqueId = it.id ?: return@map null,
                        data = it
                    )
                }.filterNotNullTo(ArrayList())

                // Replacing the cache here lets later unsearched calls take the cached path above.
                totalList.clear()
                totalList.addAll(result)

                // Exactly one department skips the list entirely; zero or several departments are
                // shown as a list.
                when (result.size) {
                    1 -> {
                        // A single department is picked automatically and the ticket form is opened
                        selectedDepartment =
                            (result.first().data as DepartmentEntity)

                        // selectedDepartment is set first, so this bundle carries that
                        // department's id and name.
                        val bundle =
                            getBundle("onListItemClick")

                        bundle.putBoolean("isDeptFinished", true)

                        // Opens ticketLayoutScreen with the bundle and finishes this picker
                        // screen.
                        navHandler?.startNavigation(
                            navData = ZPlatformNavigationData.invoke().passOn().add()
                                .passData(bundle)
                                .finishCurrentScreen()
                                .setNavigationKey("ticketLayoutScreen")
                                .build()
                        )
                    }
                    else -> {
                        // On first load only, search is allowed when there are more than five
                        // departments (6 enables it, 5 does not), and the top bar is re-rendered
                        // to reflect that.
                        if (!isDataLoaded) {
                            searchAllowed = result.size > 5
                            isDataLoaded = true
                            uiHandler?.renderSegmentUI(segmentType = ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                        }

                        oldListData.addAll(currentListData)
                        currentListData.clear()
                        currentListData.addAll(result)
                        onListSuccess(result)
                    }

                }

            }, { e ->
                checkDataAndInvokeOnFail(onFail, e)
            })
        }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // Overwritten on every action, becoming null when the data is not a department content
        // item; it must come before getBundle below.
        selectedDepartment =
            (data as? ZPlatformContentPatternData)?.data as? DepartmentEntity
        when (actionKey) {
            "onListItemClick" -> {
                // A list click adds the next screen on top of this one, unlike the
                // single-department case, which finishes this screen.
                navHandler?.startNavigation(
                    navData = ZPlatformNavigationData.invoke().add()
                        .passData(getBundle(actionKey)).build()
                )
            }
        }
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (type: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        // Reports success straight away, without waiting for any data.
        onSuccess()
        screenTitle = deskCommonUtil.getString(context,R.string.DeskPortal_Dashboard_addticket_title)
        chooseTitle = deskCommonUtil.getString(context,R.string.DeskPortal_Ticket_Label_choose_dept)
        // These three keys are the ones handled in onResultData.
        navHandler?.subscribeForResult("resumeFromBackStackDepartment")
        navHandler?.subscribeForResult("layoutPassOnRes")
        navHandler?.subscribeForResult("addTicketResDept")
        uiHandler?.renderSegmentUI(segmentType = ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(segmentType = ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(segmentType = ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when(requestKey){
            "resumeFromBackStackDepartment" -> {
                // Resumes only when the result flag is true and a layout was passed on earlier.
                data?.getBoolean("resumeFromBackStack")?.takeIf { it }?.let {
                    if(layoutPassedOn) resumeFromBackStack()
                }
            }
            "layoutPassOnRes" -> {
                // A false or missing flag keeps the current value, so the field can only move from
                // false to true.
                layoutPassedOn = data?.getBoolean("layoutPassOnRes")?.takeIf { it } ?: layoutPassedOn
            }
            "addTicketResDept" -> {
                // Any non-null result bundle marks the form to close, whatever it contains.
                if (data != null) {
                    needToCloseForm = true
                }
            }
        }
    }

    override fun retryAction() {
        super.retryAction()
        // After the base retry handling, the UI is refreshed.
        uiHandler?.refresh()
    }
}
