/*
 * Runs a ticket filter screen: it lists department and account picker rows and ticket type rows,
 * tracks the chosen values, and returns them to the caller when the user taps done. initialize
 * loads the current department, account and ticket type from the incoming arguments.
 * getZPlatformListData then fetches departments and accounts through one dispatcher group and
 * builds the rows once both fetches have left it. Each built row is stored in viewDataMap by its
 * id, so later changes to a selection can redraw just that row through uiHandler. Picker rows open
 * a lookup screen from doPerform, and the lookup's result returns through onResultData, which
 * updates the shared id and name fields that doneSelection packs into the result bundle.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.FilterOption
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class TicketFilterBinder(c: Context) :
    ZDPortalListBinder(c, ZDPCommonConstants.TICKETS_ID) {

    /**
     * Kept so that the repository lookup below can use the constructor context.
     */
    var c: Context = c

    /**
     * Row id of the Tickets section header, which is built only when accounts or CC tickets are
     * enabled.
     */
    private val TICKETS_ID = "1001"

    private val apiRepository: TicketsRepository =
        RepositoryLocator.getInstance().getAPIRepoInstance(this.c)

    /**
     * Id of the selected ticket type row. bindListItem compares it with each row's uniqueId to
     * place the tick and the highlight, and doneSelection returns it.
     */
    private var selectedTicketType = "1101"

    /**
     * Rows from the latest list build, keyed by uniqueId. It is cleared on each rebuild, and only
     * rows present here can be redrawn by doPerform or onResultData.
     */
    private val viewDataMap = HashMap<String, ZPlatformContentPatternData>()

    /**
     * Filled by the async fetch callbacks. The department row appears only when this list holds
     * more than one entry, and the account row whenever accountsList is non-empty.
     */
    private val deptList = ArrayList<DepartmentEntity>()
    private val accountsList = ArrayList<ASAPAccount>()

    /**
     * Selected account and department ids. initialize can overwrite them from its arguments and
     * onResultData from a lookup result, and doneSelection returns them.
     */
    private var currentAccountId = "201"
    private var currentDepartmentId = "101"

    /**
     * Names shown as the picker rows' values. They default to the all-accounts and all-departments
     * labels until arguments or a lookup result replace them.
     */
    private var currentAccountsName = deskCommonUtil.getString(
        context, R.string.DeskPortal_Ticket_Label_all_account
    )

    private var currentDepartmentName =
        deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_all_dept)


    /**
     * Builds the lookup screen's arguments. It always sets the tapped option's label as the title
     * plus fixed flags. For the account row (1003) or the department row (1002) it adds the
     * request key, the field name and the currently selected id, so the lookup can mark the
     * current choice. For any other id only the title and flags are set. actionKey is not read.
     */
    private fun getBundle(
        actionKey: String,
        data: ZPlatformPatternData?
    ): Bundle {
        val bundle = Bundle()
        bundle.putString(
            "screenTitle",
            ((data as? ZPlatformContentPatternData)?.data as? FilterOption)?.label
        )
        bundle.putBoolean("isLookup", true)
        bundle.putBoolean("123001", true)
        when (data?.uniqueId) {
            "1003" -> {
                bundle.putString("reqKey", "1003")
                bundle.putString(
                    "selectedId",
                    currentAccountId
                )
                bundle.putString(
                    "fieldApiName",
                    "accountId"
                )
            }
            "1002" -> {
                bundle.putString("reqKey", "1002")
                bundle.putString(
                    "fieldApiName",
                    "departmentId"
                )
                bundle.putString(
                    "selectedId",
                    currentDepartmentId
                )
            }
        }
        return bundle
    }

    /**
     * Fills each view of a row by its key. Picker rows carry a FilterOption, while the header and
     * ticket type rows carry a plain String, so for the other kind of row the casts give null or
     * empty text.
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val eleId = data.uniqueId
        val titleString = data.data as? String ?: ""
        val option = data.data as? FilterOption
        items.forEach {
            when (it.key) {
                "zpeditfield" -> {
                    it.setData(option?.value)
                }
                "zpediticon" -> {
                    it.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_down_arrow)
                    )
                }
                "zpDepartmentFilterLabel" -> {
                    it.setData(titleString)
                }
                "zpTickIcon" -> {
                    // The tick starts hidden and is shown only on the row whose id equals
                    // selectedTicketType, so rebinding a row that was selected before clears its
                    // tick.
                    it.setHide(true)
                    if (selectedTicketType == eleId) {
                        it.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_select)
                        ).setHide(false)
                    }
                }
                "zpFilterTitle" -> {
                    it.setData(titleString)
                }
                "filterCell" -> {
                    // The selected ticket type row gets the theme's list selector colour, and
                    // every other row gets the item background.
                    it.dataColor = if (selectedTicketType == eleId) {
                            deskCommonUtil.getCurrentThemeBuilder().listSelector
                        } else {
                            deskCommonUtil.getCurrentThemeBuilder().itemBackground
                        }
                }
                "zplabel" -> {
                    it.setData(option?.label)
                }
            }
        }
        return items
    }

    /**
     * Receives a lookup result under the request key that openLookup set. A missing value keeps
     * the old name or id.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when (requestKey) {
            "1003" -> {
                data?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL)
                    ?.let { currentAccountsName = it }
                data?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)
                    ?.let { currentAccountId = it }
                // If the row was never built, the new values are still stored for doneSelection,
                // but nothing is redrawn.
                val data = viewDataMap["1003"] ?: return
                val option = data.data as? FilterOption
                // The row's FilterOption is changed in place and then pushed to the UI, so
                // bindListItem shows the new name as the row's value.
                option?.value = currentAccountsName
                uiHandler?.updateData(data)
            }
            "1002" -> {
                data?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL)
                    ?.let { currentDepartmentName = it }
                data?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)
                    ?.let { currentDepartmentId = it }
                val data = viewDataMap["1002"] ?: return
                val option = data.data as? FilterOption
                option?.value = currentDepartmentName
                uiHandler?.updateData(data)
            }
        }
    }

    /**
     * Enters the group before the request and leaves it in the callback, so notify waits for this
     * fetch. The call passes 1 and 50, and a null account list adds nothing.
     */
    private fun fetchAccounts(b: ASAPDispatcherGroup) {
        b.enter()
        apiRepository.getAccounts(1, 50, null) { accounts, _ ->
            accountsList.addAll(accounts.orEmpty())
            b.leave()
        }
    }

    private fun fetchDepartments(b: ASAPDispatcherGroup) {
        // Leaves the group both after appending departments on success and through
        // LeaveOnErrorCallback on error, so a failed request still lets notify run.
        b.enter()
        apiRepository.getDepartments({
            deptList.addAll(it)
            b.leave()
        }, LeaveOnErrorCallback(b))
    }

    /**
     * Sets the done button's text. Other navigation items keep whatever the superclass set.
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        val doneView = items.find {
            it.key == "zpdone"
        }
        doneView?.setData(
            deskCommonUtil.getString(
                context,
                R.string.DeskPortal_Options_done
            )
        )
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "onDepartmentFilterClick" -> {
                // Both the old and the new selection are redrawn, so the old row loses its tick
                // and highlight and the new row gains them. For example, tapping 1102 while 1101
                // is selected redraws 1101 and then 1102. An unknown id leaves the selection
                // unchanged, and both updates then redraw the same row.
                val previousTicketType = selectedTicketType
                val currentTicketType = when(data?.uniqueId) {
                    "1101" -> {
                        selectedTicketType = "1101"
                        "1101"
                    }
                    "1102" -> {
                        selectedTicketType = "1102"
                        "1102"
                    }
                    "1103" -> {
                        selectedTicketType = "1103"
                        "1103"
                    }
                    else -> selectedTicketType
                }
                viewDataMap[previousTicketType]?.let {
                    uiHandler?.updateData(it)
                }
                viewDataMap[currentTicketType]?.let {
                    uiHandler?.updateData(it)
                }
            }
            "doneSelection" -> {
                // Returns the current ids, names and ticket type to the opening screen under
                // reqKey. The caller can pass these same keys back into initialize.
                val bundle = Bundle().apply {
                    putString("deptId", currentDepartmentId)
                    putString("ticketType", selectedTicketType)
                    putString("accountId", currentAccountId)
                    putString("departmentName", currentDepartmentName)
                    putString("accountName", currentAccountsName)
                }
                navHandler?.setResultAndFinish(reqKey, bundle)
            }
            "openLookup" -> {
                // The tapped row's uniqueId becomes the request key, and onResultData switches on
                // that key when the lookup returns.
                data?.uniqueId?.let {
                    navHandler?.startNavigation(
                        ZPlatformNavigationData()
                            .setRequestKey(it)
                            .add()
                            .passData(getBundle(actionKey, data))
                            .build()
                    )
                }
            }
        }
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        // Rows are rebuilt from scratch, so entries from an earlier build are dropped before new
        // ones are added.
        viewDataMap.clear()
        val group = ASAPDispatcherGroup()
        // Departments are fetched only when prefs hold no department id. Without a fetch, deptList
        // keeps whatever earlier loads added, which is nothing on the first load, so the
        // department row is then left out.
        if (TextUtils.isEmpty(prefUtil.getDepartmentId())) {
            fetchDepartments(group)
        }
        fetchAccounts(group)
        // Runs after every entered fetch has left the group. Rows are added in this order:
        // department, account, Tickets header, then the ticket type rows.
        group.notify {
            val dataArray = ArrayList<ZPlatformContentPatternData>()
            // Needs at least two departments. For example, a single department produces no
            // department row.
            if (!deptList.isEmpty() && deptList.size > 1) {
                ZPlatformContentPatternData(
                    "1002",
                    FilterOption(
                        null,
                        currentDepartmentName,
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Ticket_Label_dept
                        ),
                        false
                    ),
                    "Picklist"
                )
                    .let {
                        dataArray.add(it)
                        viewDataMap["1002"] = it
                    }
            }
            if (!accountsList.isEmpty()) {
                ZPlatformContentPatternData(
                    "1003",
                    FilterOption(
                        null,
                        currentAccountsName,
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Ticket_Label_account
                        ),
                        false
                    ),
                    "Picklist"
                )
                    .let {
                        dataArray.add(it)
                        viewDataMap["1003"] = it
                    }
            }
            // Ticket type rows appear only when accounts or CC tickets are enabled. In that case
            // the header and 1101 are always added, 1102 is added when accounts tickets are on,
            // and 1103 when CC tickets are on. For example, with only CC enabled the rows are the
            // header, 1101 and 1103.
            if(prefUtil.isAccountsTicketsEnabled() || prefUtil.isCCTicketsEnabled()){
                ZPlatformContentPatternData(
                    TICKETS_ID,
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Ticket_Label_tickets
                    ),
                    "filterHeaderCell"
                )
                    .let {
                        viewDataMap[TICKETS_ID] = it
                        dataArray.add(it)
                    }
                ZPlatformContentPatternData(
                    "1101",
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Dashboard_myticket_title
                    ),
                    "filterCell"
                )
                    .let {
                        viewDataMap["1101"] = it
                        dataArray.add(it)
                    }
                if (prefUtil.isAccountsTicketsEnabled()) {
                    ZPlatformContentPatternData(
                        "1102",
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Ticket_Label_team_tickets
                        ),
                        "filterCell"
                    )
                        .let {
                            viewDataMap["1102"] = it
                            dataArray.add(it)
                        }
                }
                if (prefUtil.isCCTicketsEnabled()) {
                    ZPlatformContentPatternData(
                        "1103",
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Ticket_Label_cc_tickets
                        ),
                        "filterCell"
                    )
                        .let {
                            viewDataMap["1103"] = it
                            dataArray.add(it)
                        }
                }
            }
            // Passes the rows on even when the list is empty. onFail is never called by this
            // method.
            onListSuccess(dataArray)
        }
    }

    /**
     * Loads the previous filter from the arguments, taking each key only if it is present, and
     * does this before onSuccess is called. Missing arguments leave the defaults set by the field
     * initialisers.
     */
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)

        arguments?.getString("deptId")?.let {
            currentDepartmentId = it
        }
        arguments?.getString("accountId")?.let {
            currentAccountId = it
        }
        arguments?.getString("accountName")?.let {
            currentAccountsName = it
        }
        arguments?.getString("departmentName")?.let {
            currentDepartmentName = it
        }
        arguments?.getString("ticketType")?.let {
            selectedTicketType = it
        }
        onSuccess()

        screenTitle = deskCommonUtil.getString(
            context,
            R.string.DeskPortal_Label_filters
        )

        // Renders the top bar, list and bottom bar segments after the screen title is set.
        uiHandler?.renderSegmentUI(
            ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar
        )
        uiHandler?.renderSegmentUI(
            ZPlatformUIProtoConstants.ZPSegmentType.listItem
        )
        uiHandler?.renderSegmentUI(
            ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar
        )
    }
}
