/*
 * Shows the ticket layouts of one department as a list to pick from when adding a ticket, then
 * opens the ticket property editor with the chosen layout. initialize reads the department values
 * from the arguments, subscribes to two result keys and renders the three segments.
 * getZPlatformListData then serves the layouts in one of three ways: from the cached totalList, as
 * a search filter over it, or by loading them from the repository's layoutsMap or
 * ZDPortalAPI.getLayouts. A click sets selectedLayout, which getBundle copies into the navigation
 * bundle. When exactly one layout comes back, the screen navigates on its own and finishes itself.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle

import com.zoho.desk.asap.api.ZDPortalAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Layout
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.LayoutsCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class LayoutsListBinder(var con: Context) : BaseListBinder(con) {

    /**
     * Never changed here after initialize; getBundle forwards it to the next screen.
     */
    private var isDeptFinished = false
    /**
     * Stays "-1" when the arguments carry no departmentId; it is both the layoutsMap key and the
     * getLayouts query parameter.
     */
    private var departmentId = "-1"
    private var departmentName: String? = null
    /**
     * Set by doPerform or by the single-layout path; getBundle adds layout fields only while it is
     * non-null.
     */
    private var selectedLayout: Layout? = null

    /**
     * Its layoutsMap caches layouts per department id and is checked before any network call.
     */
    private val apiRepository: TicketsRepository =
        RepositoryLocator.getInstance().getAPIRepoInstance(c)

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(
            arguments,
            onSuccess,
            onFail,
            listUIHandler,
            navigationHandler
        )

        arguments?.apply {
            getString("departmentId")?.let {
                departmentId = it
            }
        }
        // With null arguments the current value (false) is kept; a missing key also yields false.
        isDeptFinished =
            arguments?.getBoolean("isDeptFinished", false) ?: isDeptFinished
        // Null when there are no arguments, empty when the key is absent.
        departmentName = arguments?.getString("departmentName", "")

        // Success is reported before any data is loaded; the list itself arrives later through
        // getZPlatformListData.
        onSuccess()
        screenTitle = deskCommonUtil.getString(
                context,
                R.string.DeskPortal_Dashboard_addticket_title
            )
        chooseTitle = deskCommonUtil.getString(
                context,
                R.string.DeskPortal_Ticket_Label_choose_layout
            )
        // Results for these keys come back through onResultData.
        navHandler?.subscribeForResult("resumeFromBackStackLayout")
        navHandler?.subscribeForResult("addTicketResLayout")

        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
    }

    override fun retryAction() {
        super.retryAction()
        uiHandler?.refresh()
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        // oldListData ends up holding only the list shown before this call, because it is cleared
        // here and then refilled from currentListData.
        oldListData.clear()
        // Once layouts are loaded and no search is active, the cached totalList is served with no
        // API call.
        if (!totalList.isNullOrEmpty() && searchString.isNullOrBlank()) {
            oldListData.addAll(currentListData)
            currentListData.clear()
            currentListData.addAll(totalList)
            onListSuccess(totalList)
            return
        }
        // Search matches case-insensitively on name or description, so "bug" matches a layout
        // named "Bug Report". An empty match shows the search-specific empty state instead of a
        // list.
        if (!searchString.isNullOrBlank()) {
            noDataErrorImg = com.zoho.desk.asap.common.R.drawable.zdp_ic_error_search
            noDataErrorImgDark = com.zoho.desk.asap.common.R.drawable.zdp_ic_error_search_night
            noDataErrorHeaderRes = com.zoho.desk.asap.common.R.string.DeskPortal_errormsg_no_matching_results
            noDataErrorDescRes = ""
            val filteredList =
                totalList.filter {
                    val layout = it.data as? Layout
                    layout?.layoutName?.contains(searchString!!, true) == true || layout?.layoutDesc?.contains(searchString!!, true) == true
                }
            if (filteredList.isNotEmpty()) {
                oldListData.addAll(currentListData)
                currentListData.clear()
                currentListData.addAll(filteredList)
                onListSuccess(filteredList as ArrayList<ZPlatformContentPatternData>)
            } else {
                // Reached also when totalList is still empty, since filtering it yields nothing.
                invokeOnFail(onFail, ZDPortalException(104, "No data"), false)
            }
            return
        }

        // Wraps each Layout in a content pattern keyed by its id and replaces totalList, so later
        // calls can serve or filter it without a fetch.
        val layoutsSuccessHandler: (Any?) -> Unit = { x ->
            x as ArrayList<Layout>
            val list = ArrayList<ZPlatformContentPatternData>()
            x.forEach { layout ->
                list.add(
                    ZPlatformContentPatternData(
                        layout.id,
                        layout
                    )
                )
            }
            totalList.clear()
            totalList.addAll(list)
            if (list.size == 1) {
                // A single layout needs no choice: select it and open the property editor directly
                navHandler?.setResult(
                    "layoutPassOnRes",
                    Bundle().apply {
                        putBoolean(
                            "layoutPassOnRes",
                            true
                        )
                    })

                // Must be set before getBundle so the layout name and id go into the bundle.
                // isLayoutFinished then tells the editor that this step was skipped.
                selectedLayout = x[0]
                val bun = getBundle("onListItemClick")
                bun.putBoolean("isLayoutFinished", true)
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().passOn()
                        .passData(bun).add()
                        .finishCurrentScreen()
                        .setNavigationKey("ticketPropertyEditorScreen")
                        .build()
                )
            } else {
                // Decided only on the first load: 6 layouts enable search, 5 do not. The top bar
                // is re-rendered so it reflects the choice.
                if (!isDataLoaded) {
                    searchAllowed = list.size > 5
                    isDataLoaded = true
                    uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
                }
                oldListData.addAll(currentListData)
                currentListData.clear()
                currentListData.addAll(list)
                onListSuccess(list)
            }
        }
        val layoutsFailureHandler: (ZDPortalException) -> Unit = { e ->
            checkDataAndInvokeOnFail(onFail, e)
        }

        // A non-empty cache entry for this department skips the network. Otherwise the callback
        // handler is given the repository and department id together with both handlers.
        if (!apiRepository.layoutsMap[departmentId].isNullOrEmpty()) {
            layoutsSuccessHandler(apiRepository.layoutsMap[departmentId]!!)
        } else {
            ZDPortalAPI.getLayouts(
                LayoutsCallbackHandler(
                    apiRepository,
                    departmentId, layoutsSuccessHandler,
                    layoutsFailureHandler
                ),
                hashMapOf(
                    "departmentId" to departmentId
                )
            )
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Data that is not a Layout leaves every field bound to null.
        val layout = data.data as? Layout
        items.forEach {
            when (it.key) {
                "zplogoimage" -> {
                    it.setImageData(
                        deskCommonUtil.getPlaceHolderText(layout?.layoutName),
                        photoURL = layout?.photoURL
                    )
                }

                "zptitle" -> {
                    it.setData(layout?.layoutName)
                }

                "zpcontent" -> {
                    // Falls back to the layout name when the description is null or blank; the
                    // view is hidden only when both are blank.
                    val content =
                        if (layout?.layoutDesc.isNullOrBlank()) layout?.layoutName else layout?.layoutDesc
                    it.setData(content)
                    it.setHide(content.isNullOrBlank())
                }

                "arrowIcon" -> {
                    it.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_arrow_right
                        )
                    )
                }
            }
        }

        return items
    }

    override fun doPerform(
        actionKey: String,
        data: ZPlatformPatternData?
    ) {
        // Every action replaces selectedLayout, setting it to null when the data is not a Layout
        // pattern.
        super.doPerform(actionKey, data)

        val cpd = data as? ZPlatformContentPatternData
        selectedLayout = cpd?.data as? Layout
        when (actionKey) {
            "onListItemClick" -> {
                // Unlike the single-layout path, this adds the editor without finishing the
                // current screen, so going back returns to this list.
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add()
                        .setNavigationKey("ticketPropertyEditorScreen")
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bun = super.getBundle(actionKey)
        bun.putString("departmentId", departmentId)
        bun.putBoolean("isDeptFinished", isDeptFinished)

        // The department name is added only together with a layout; without a selection the bundle
        // carries just the department id and flag.
        selectedLayout?.let {
            bun.putString("departmentName", departmentName)
            bun.putString("layoutName", it.layoutName)
            bun.putString("layoutId", it.id)
        }

        return bun
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when (requestKey) {
            "addTicketResLayout" -> {
                // Any non-null result marks the form to close, whatever the bundle holds.
                if (data != null) {
                    needToCloseForm = true
                }
            }

            "resumeFromBackStackLayout" -> {
                // Only an explicit true resumeFromBackStack flag triggers resuming; a null bundle
                // or a false value is ignored.
                if (data?.getBoolean("resumeFromBackStack") == true) {
                    resumeFromBackStack()
                }
            }
        }
    }
}
