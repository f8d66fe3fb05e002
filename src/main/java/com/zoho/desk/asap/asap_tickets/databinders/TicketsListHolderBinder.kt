/*
 * Hosts the ticket list as three pages, open, closed and on hold, and holds the department,
 * account and ticket-type filter they share. The filter screen is opened with the current state,
 * and its choices come back through onResultData. After a change, every page is marked stale in
 * listAndRefreshMap and the visible page is sent the state by navHandler.setResult under its
 * status key. Another page gets the state when it is selected, and its stale flag is then cleared.
 * initialize must run first, because it seeds the map that all refresh marking depends on.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class TicketsListHolderBinder(private val androidContext: Context) :
    ZDPortalDetailsBinder(androidContext, ZDPCommonConstants.TICKETS_ID) {

    /**
     * Fetched once at construction and used only to load departments for the header.
     */
    private val apiRepository: TicketsRepository = RepositoryLocator.getInstance().getAPIRepoInstance(androidContext)
    /**
     * Makes a ticketId argument open the detail screen only on the first initialize call.
     */
    private var ticketNavToDetails = false
    /**
     * These defaults go into every state bundle until a filter result replaces them. The two names
     * start as the localized all-department and all-account labels.
     */
    private var selectedDeptId: String = "101"
    private var selectedAccountId: String = "201"
    private var selectedDeptName: String? = deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_all_dept)
    private var selectedAccountName: String? = deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_all_account)
    private var selectedTicketType: String = "1101"
    /**
     * Status of the visible page, kept in step with the pager position. It is also the result key
     * and the listAndRefreshMap key for that page.
     */
    private var currentList: String = "open"
    /**
     * Per-status stale flags. True means the page should reload the next time it is sent state.
     */
    private val listAndRefreshMap = HashMap<String, Boolean>()

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (e: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(
            arguments,
            onSuccess,
            onFail,
            detailUIHandler,
            navigationHandler
        )

        // A ticketId argument passes the whole argument bundle on to the ticket detail screen.
        if (arguments?.getString("ticketId") != null) {
            if (!ticketNavToDetails) {
                navHandler?.startNavigation(ZPlatformNavigationData().passOn().add().setNavigationKey(
                    "ticketDetailScreen"
                ).passData(arguments).build())
            }
            // Set even when navigation was skipped, so repeated initialize calls never push the
            // detail screen twice.
            ticketNavToDetails = true
        }

        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_myticket_title)

        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)

        // changeListRefreshState only flips keys that already exist, so without these entries no
        // page would ever be marked stale.
        listAndRefreshMap["open"] = false
        listAndRefreshMap["closed"] = false
        listAndRefreshMap["onhold"] = false

        navHandler?.subscribeForResult("addTicketRes")
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Only the item keyed zpFilter gets the filter icon. The same list instance is returned
        // with its other items unchanged.
        items.forEach {
            if (it.key == "zpFilter") {
                it.setImageData(
                    null,
                    deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_filter)
                )
            }
        }
        return items
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        // Base items are bound first. A missing zpticketFilter item is simply skipped.
        items.find { it.key == "zpticketFilter" }?.setImageData(
            null,
            deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_filter)
        )
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // The request key filterTicket is what routes the filter screen's answer into the matching
        // branch of onResultData.
        if (actionKey == "filterTicket") {
            navHandler?.startNavigation(ZPlatformNavigationData().setRequestKey(actionKey).passData(getBundle(actionKey)).build())
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        // Search and language-chooser actions keep the base bundle as it is. Any other action gets
        // the filter state and the visible page's stale flag merged into it.
        if (actionKey != "zpsearch" && actionKey != "onLangChoserClick") {
            return getCurrentStateBundle(bundle)
        }
        return bundle
    }

    override fun getZPlatformHeaderData(onHeaderSuccess: (ZPlatformContentPatternData?) -> Unit, onFail: (e: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit) {
        // Both outcomes call onHeaderSuccess with empty content, so the header always completes
        // and onFail is never used.
        apiRepository.getDepartments(HeaderSuccessLambda(onHeaderSuccess), HeaderErrorLambda(onHeaderSuccess))
    }

    override fun getZPlatformViewPagerData(recordId: String, fieldName: String): ArrayList<ZPlatformPageContentPatternData> {
        // Page order must match the mapping in onPageSelected: 0 open, 1 closed, 2 onhold. Each
        // page's currentStatus argument equals its record key.
        val list = ArrayList<ZPlatformPageContentPatternData>()

        val b1 = Bundle()
        b1.putString("currentStatus", "open")
        list.add(ZPlatformPageContentPatternData("open", "ticketListScreen", b1, deskCommonUtil.getString(androidContext, R.string.DeskPortal_Label_status_open)))
        val b2 = Bundle()
        b2.putString("currentStatus", "closed")
        list.add(ZPlatformPageContentPatternData("closed", "ticketListScreen", b2, deskCommonUtil.getString(androidContext, R.string.DeskPortal_Label_status_closed)))
        val b3 = Bundle()
        b3.putString("currentStatus", "onhold")
        list.add(ZPlatformPageContentPatternData("onhold", "ticketListScreen", b3, deskCommonUtil.getString(androidContext, R.string.DeskPortal_Label_status_on_hold)))

        return list
    }

    override fun onPageSelected(recordId: String, fieldName: String, position: Int) {
        super.onPageSelected(recordId, fieldName, position)

        // A position outside 0 to 2 leaves currentList unchanged, so the previous page's state is
        // sent below.
        when (position) {
            0 -> currentList = "open"
            1 -> currentList = "closed"
            2 -> currentList = "onhold"
        }

        checkAndSetResultForCurrentScreen()
    }

    /**
     * Marks every page stale. With notifyCurrentList, the visible page is sent the new state at
     * once, carrying needRefresh true.
     */
    private fun changeListRefreshState(notifyCurrentList: Boolean = true) {
        listAndRefreshMap.keys.forEach { listAndRefreshMap[it] = true }
        if (notifyCurrentList)
            notifyCurrentListAndSaveForOtherList(getCurrentStateBundle())
    }

    /**
     * Sends the visible page its state, including its stale flag, and only then clears the flag,
     * so the page reloads once per change. Clearing first would send needRefresh false.
     */
    private fun checkAndSetResultForCurrentScreen() {
        notifyCurrentListAndSaveForOtherList(getCurrentStateBundle())
        listAndRefreshMap[currentList] = false
    }

    /**
     * The result key is the visible page's status string. A null bundle sends nothing.
     */
    private fun notifyCurrentListAndSaveForOtherList(data: Bundle?) {
        data?.let {
            navHandler?.setResult(currentList, data)
        }
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        if (requestKey == "filterTicket") {
            // Only a changed id triggers a refresh, while a new name alone is just stored. For
            // example, a result holding only departmentName updates the label without marking any
            // page stale.
            var requiredRefresh = false
            data?.getString("deptId")?.let { selectedDeptId = it; requiredRefresh = true }
            data?.getString("accountId")?.let { selectedAccountId = it; requiredRefresh = true }
            data?.getString("ticketType")?.let { selectedTicketType = it; requiredRefresh = true }
            data?.getString("departmentName")?.let { selectedDeptName = it }
            data?.getString("accountName")?.let { selectedAccountName = it }

            if (requiredRefresh)
                changeListRefreshState()
        } else if (requestKey == "openTicketDetail") {
            if (data?.getBoolean(
                    "needRefresh",
                    false
                ) == true
            ) {
                changeListRefreshState(false)
            }
        } else {
            // Any other request key with needRefresh true marks all pages stale and notifies the
            // visible page.
            if (data?.getBoolean(
                    "needRefresh",
                    false
                ) == true
            ) {
                changeListRefreshState()
            }
        }
    }

    /**
     * Writes into the given bundle in place, or into a new one. needRefresh is false when
     * currentList has no map entry.
     */
    private fun getCurrentStateBundle(bundle: Bundle? = null): Bundle {
        val b = bundle?:Bundle()
        b.putString("deptId", selectedDeptId)
        b.putString("accountId", selectedAccountId)
        b.putString("accountName", selectedAccountName)
        b.putString("departmentName", selectedDeptName)
        b.putString("ticketType", selectedTicketType)
        b.putBoolean("needRefresh", listAndRefreshMap[currentList] == true)
        return b
    }

}
