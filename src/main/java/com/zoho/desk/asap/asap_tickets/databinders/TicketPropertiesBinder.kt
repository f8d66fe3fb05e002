/*
 * Builds and keeps up to date the read-only property list for one ticket: field values, section
 * headers, the CC contacts row, due-date and overdue labels, and the ticket's attachments.
 * getZPlatformListData fetches ticket fields, sections, layout rules and attachments in parallel
 * through an ASAPDispatcherGroup. It assembles ordered pattern rows plus a raw-value property map,
 * then runs the layout rules to drop hidden fields and empty sections. bindListItem fills each
 * row's views from its FilterOption, while onResultData reacts to status changes, reloaded ticket
 * details, edited contacts and download destinations by updating shared state and redrawing single
 * rows or the whole list. initialize must run first, because it reads the ticket JSON, flags and
 * contacts from the arguments that every later step depends on.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.LayoutRuleAction
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.AttachmentsCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.FieldFilters
import com.zoho.desk.asap.asap_tickets.utils.FilterOption
import com.zoho.desk.asap.asap_tickets.utils.LayoutRuleEvaluator
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPAttachmentListData
import com.zoho.desk.asap.common.utils.AttachmentStatus as ZDPAttachmentStatus
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * List binder whose rows are ZPlatformContentPatternData carrying either a FilterOption (field
 * rows and section headers) or a ZDPAttachmentListData (attachment rows). It caches the built list
 * in currentListData, so later list requests reuse it until a reload clears it.
 */
class TicketPropertiesBinder(context: Context) :
    ZDPortalListBinder(context, ZDPCommonConstants.TICKETS_ID) {
    /**
     * Status received from the status-update result; when set, it overrides the status in any
     * ticket JSON parsed afterwards, so a reload keeps the newer value.
     */
    private var ticketCurrentStatus: String? = null
    private var apiRepository:TicketsRepository = RepositoryLocator.getInstance().getAPIRepoInstance(context)
    /**
     * Ticket fields keyed by field id, or by name when the id is null, in the order the server
     * returned them; this order drives the order of unsectioned rows.
     */
    var ticketFieldsList = LinkedHashMap<String, TicketField>()
    /**
     * Layout rules for the ticket's department and layout; while the list is empty, they are
     * fetched again on the next full build.
     */
    var layoutRulesList = ArrayList<LayoutRule>()
    /**
     * Attachment rows built from the ticket's attachments; updateDownloadProgress and getBundle
     * look rows up here, and an empty list triggers another fetch on the next build.
     */
    private var attachList: ArrayList<ZPlatformContentPatternData> = arrayListOf()

    /**
     * RepositoryLocator singleton, used here to evaluate layout rule patterns and to parse dates.
     */
    private var ticketUtil = RepositoryLocator.getInstance()
    /**
     * The same list instance is handed to ccChipListBinder, so it is cleared and refilled in place
     * rather than replaced.
     */
    private val secondaryContacts: ArrayList<ASAPContact> = arrayListOf()
    private lateinit var ccChipListBinder: ContactChipListBinder
    private var ticketSectionsList: ArrayList<TicketSection>? = null
    /**
     * Placeholder shown for empty values; rows whose value equals it are treated as having no
     * value, so for example the due-date row is hidden.
     */
    private val emptyValue = "-"
    /**
     * Captured while walking ticketFieldsList; when non-null, it becomes the CC row placed last in
     * the view list.
     */
    private var secondaryContactField: TicketField? =  null
    /**
     * Rows kept after each build so onResultData can redraw just the due-date, status and on-hold
     * rows without rebuilding the list.
     */
    private var dueDateData:ZPlatformContentPatternData? = null
    private var statusViewData:ZPlatformContentPatternData? = null
    private var onHoldSinceData:ZPlatformContentPatternData? = null
    /**
     * Ticket state flags read from the arguments and later changed by status-update results;
     * bindListItem reads them to hide the due-date, overdue and on-hold rows.
     */
    private var isClosed: Boolean = false
    private var isOnHold: Boolean = false
    private var ticketId: String? = null
    private var ticketDetails: Ticket? = null
    /**
     * The CC row, redrawn when the contacts result arrives.
     */
    private var secondaryContactFieldData:ZPlatformContentPatternData? = null
    private val ticketIdFieldId = "ticketId"
    /**
     * One MultiSelectListBridge per multiselect row uniqueId. Each is created on first bind and
     * reused, so rebinds do not rebuild it; the map is cleared when the ticket is reloaded.
     */
    private val multiSelectValuesBridge: HashMap<String, MultiSelectListBridge> = hashMapOf()

    /**
     * Reads the ticket, contacts and flags from the arguments, registers for the three result keys
     * handled in onResultData, then asks for the list segment to render.
     */
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        // onSuccess is reported before any data is read; the list itself is loaded later in
        // getZPlatformListData.
        onSuccess()
        navHandler?.subscribeForResult("contactsData")
        navHandler?.subscribeForResult("ticketStatusUpdate")
        navHandler?.subscribeForResult("ticketPropertiesReqKey")
        ticketId = arguments?.getString("ticketId")

        // Arguments are parsed only on a fresh start; with a saved instance state, the ticket
        // details, contacts and flags keep whatever values they already hold.
        if(uiHandler?.getSavedInstanceState() == null) {
            arguments?.getString("contactsData")?.let {
                secondaryContacts.clear()
                secondaryContacts.addAll(
                    gson.fromJson(
                        it, object : TypeToken<ArrayList<ASAPContact>?>() {}.type
                    )
                )
            }
            // Created after the contacts are loaded, so the chips start with the passed contacts.
            ccChipListBinder = ContactChipListBinder(context, secondaryContacts, false, null)
            arguments?.getString("ticketDetails")?.let {
                val ticket = gson.fromJson(it, Ticket::class.java)
                ticketDetails = ticket
                // On a fresh binder ticketCurrentStatus is null, so the parsed status is kept.
                ticket?.status = ticketCurrentStatus ?:ticket.status
            }
            // getBoolean returns false when the key is absent, so a missing flag means the ticket
            // is treated as open and not on hold.
            arguments?.let { isClosed = it.getBoolean("isClosed") }
            arguments?.let { isOnHold = it.getBoolean("isOnHold") }
        }
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)

    }

    /**
     * Handles results for the keys subscribed in initialize, plus the document-writer result for
     * downloads. The first when updates state and redraws rows; the second is independent and
     * checks only the download key.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when (requestKey) {
            "ticketStatusUpdate" -> {
                val status = data?.getString("ticketStatus")
                data?.let {
                    val isClose = it.getBoolean("isClosed")
                    // A ticket that becomes closed is no longer on hold; redrawing the on-hold row
                    // lets bindListItem hide it, since isOnHold is now false.
                    if (isOnHold && isClose) {
                        isOnHold = false
                        onHoldSinceData?.let { currentData ->
                            uiHandler?.updateData(currentData)
                        }
                    }

                    // Both branches leave isClosed equal to the received flag.
                    if (isClosed && !isClose) {
                        isClosed = false
                    } else if (!isClosed && isClose) {
                        isClosed = true
                    }

                    // Stored so that a later ticketPropertiesReqKey reload keeps this status
                    // instead of the one in the new JSON.
                    ticketCurrentStatus = status
                    ticketDetails?.status = status
                    // The status row's FilterOption is changed in place, so the redraw shows the
                    // new value without a rebuild.
                    statusViewData?.let { statusData ->
                        (statusData.data as?FilterOption)?.value = status
                        uiHandler?.updateData(statusData)
                    }
                    // Redrawn so that the due-date row's hide rule, which depends on isClosed, is
                    // evaluated again.
                    dueDateData?.let { currentData ->
                        uiHandler?.updateData(currentData)
                    }
                }
            }
            "ticketPropertiesReqKey" -> {
                data?.getString("ticketDetails")?.let {
                    ticketDetails = gson.fromJson(it, Ticket::class.java)?.apply {
                        status = ticketCurrentStatus ?: status
                    }
                    // Clearing the cached list forces getZPlatformListData to rebuild from the new
                    // ticket on refresh, and clearing the bridges lets multiselect rows pick up
                    // the new values. Fields, sections and rules are kept, so they are not fetched
                    // again.
                    multiSelectValuesBridge.clear()
                    currentListData.clear()
                    uiHandler?.refresh()
                }
            }
            "contactsData" -> {
                // The contacts list is refilled in place, so the chip binder and the ccFieldHolder
                // hide check see the new contacts once the CC row is redrawn.
                data?.getString("contactsData")?.let {
                    secondaryContacts.clear()
                    secondaryContacts.addAll(
                        gson.fromJson(
                            it, object : TypeToken<ArrayList<ASAPContact>?>() {}.type
                        )
                    )
                    ccChipListBinder.updateContacts(secondaryContacts)
                    secondaryContactFieldData?.let { currentData ->
                        uiHandler?.updateData(currentData)
                    }
                }
            }
        }
        when(requestKey) {
            "zpAttachmentDownload" -> {
                // Intent returned by the document writer started in doPerform; its data URI is the
                // destination chosen for the download.
                val result = data?.get("ZPlatformResultIntent") as Intent?
                (selectedItem?.data as? ZDPAttachmentListData)?.let {attachment->
                    result?.let { intent ->
                        updateDownloadProgress(ZDPAttachmentStatus.DOWNLOADING, attachment.attachmentData.attachment.id)
                        attachmentUtil.checkAndDownloadFile(
                            attachment.attachmentData, onFailed = {
                                updateDownloadProgress(ZDPAttachmentStatus.DOWNLOAD_NOT_STARTED, attachment.attachmentData.attachment.id)
                            }, onDownloaded = {
                                updateDownloadProgress(ZDPAttachmentStatus.DOWNLOADED, attachment.attachmentData.attachment.id)
                                intent.data?.let { uri->
                                    deskFileHandler.copyFile(uri, deskFileHandler.getAttachmentFilePath(attachment.attachmentData.attachment.id, attachment.attachmentData.attachment.name))
                                }
                            }
                        )
                    }
                }
            }
        }

    }

    /**
     * Enters the group before the request and leaves in the callback, so notify in
     * getZPlatformListData waits for it. A null result leaves the previous rules in place.
     */
    private fun fetchLayoutRules(
        dispatcherGroup: ASAPDispatcherGroup,
        deptId: String?,
        layoutId: String
    ) {
        dispatcherGroup.enter()
        apiRepository.getLayoutRules(deptId.orEmpty(), layoutId.orEmpty()) {
            it?.let {
                layoutRulesList = it
            }
            dispatcherGroup.leave()
        }
    }

    /**
     * Resets ticketFieldsList and refills it from the server. leave is called on both success and
     * failure so the group can complete; on failure the map stays empty.
     */
    private fun fetchTicketFields(
        dispatcherGroup: ASAPDispatcherGroup,
        deptId: String?,
        layoutId: String?
    ) {
        dispatcherGroup.enter()
        ticketFieldsList = LinkedHashMap()
        apiRepository.getTicketFields(deptId.orEmpty(), layoutId.orEmpty(), {
            it.forEach { ticketField ->
                ticketField.id = ticketField.id ?: ticketField.name
                ticketFieldsList[ticketField.id] = ticketField
            }
            dispatcherGroup.leave()
        }, {
            dispatcherGroup.leave()
        })
    }

    /**
     * Loads the ticket's form sections. On failure, ticketSectionsList keeps its previous value,
     * which is null on first load, and all fields are then treated as unsectioned.
     */
    private fun fetchTicketForm(
        b: ASAPDispatcherGroup, deptId: String?, layoutId: String?

    ) {
        b.enter()
        apiRepository.getTicketSections(deptId.orEmpty(), layoutId.orEmpty(), {
            ticketSectionsList = it
            b.leave()
        }, {
            b.leave()
        })
    }

    /**
     * Fetches the ticket's attachments through the tickets API and converts them into attachment
     * rows under the pattern key attachmentsHolder. With no ticketId the list stays unchanged, but
     * the group is still left.
     */
    private fun fetchTicketAttachments(b: ASAPDispatcherGroup) {
        b.enter()
        val onSuccess: (List<ASAPAttachment>) -> Unit = { attachmentsList ->
            ticketId?.let {
                attachList = attachmentUtil.getAttachmentsData(attachmentsList, it, null, 6, pattenKey = "attachmentsHolder")
            }
            b.leave()
        }
        val onFail: (ZDPortalException) -> Unit = {
            b.leave()
        }
        ZDPortalTicketsAPI.getTicketAttachments(AttachmentsCallbackHandler(onFail, onSuccess), ticketId, null)
    }

    /**
     * Applies one rule condition's action to the rows. Fields listed in showFields, and rows whose
     * section is in showSections, get isHidden or isSectionHidden set to the opposite of
     * conditionMet; fields in setMandatoryFields get isMandatoryByRule set. doReverse selects
     * which conditions act: the reverse pass handles only unmet conditions, hiding their targets,
     * and the forward pass handles only met ones, showing them. Each flag is mirrored into
     * propertyMap.
     */
    private fun applyLayoutRules(
        pattern: String?,
        conditionResults: ArrayList<Int>?,
        action: LayoutRuleAction?,
        propertyMap: HashMap<String, FilterOption>,
        fieldViewsMap: LinkedHashMap<String, ZPlatformContentPatternData>,
        doReverse: Boolean

    ) {
        action ?: return
        val showFields = action.showFields ?: arrayListOf()
        val showSections = action.showSections ?: arrayListOf()
        val setMandatoryFields = action.setMandatoryFields ?: arrayListOf()
        // Combines this condition's results according to its pattern.
        val conditionMet = ticketUtil.isPatternSatisfied(pattern, conditionResults)
        if (doReverse && conditionMet) return
        else if (!doReverse && !conditionMet) return

        fieldViewsMap.keys.forEach {
            val data = fieldViewsMap[it]?.data
            // Rows without a FilterOption, such as attachment rows, are left untouched.
            val filterOption = data as? FilterOption ?: return@forEach
            val index = showFields.indexOf(it)
            // Section membership uses the row's sectionName, so every row of a listed section
            // changes together, including its header, whose sectionName is the section itself.
            val sectionIndex = showSections.indexOf(filterOption.sectionName)
            val mandatoryFieldIndex = setMandatoryFields.indexOf(it)

            if (index != -1) {
                filterOption.isHidden = !conditionMet
                propertyMap[it]?.isHidden = !conditionMet

            }
            if (sectionIndex != -1) {
                filterOption.isSectionHidden = !conditionMet
                propertyMap[it]?.isSectionHidden = !conditionMet

            }
            if (mandatoryFieldIndex != -1) {
                filterOption.isMandatoryByRule = true
                propertyMap[it]?.isMandatoryByRule = true
            }
        }
    }

    /**
     * Evaluates every rule condition against propertyMap, then runs a hide pass followed by a show
     * pass, so a field targeted by both an unmet and a met condition ends up visible. If the set
     * of visible rows changed, the whole evaluation runs again with the updated flags. Finally it
     * returns the visible rows, dropping section headers whose section shows no field.
     */
    private fun checkAndValidateForLayoutRules(
        layoutRulesList: ArrayList<LayoutRule>,
        propertyMap: HashMap<String, FilterOption>,
        fieldsToRender: LinkedHashMap<String, ZPlatformContentPatternData>
    ): ArrayList<ZPlatformContentPatternData> {

        val initialState = TicketBinderUtil.getInstance(context).getCurrentVisibleViewsIntheForm(fieldsToRender)
        val ruleResult = LayoutRuleEvaluator(context).getConditionResults(layoutRulesList, propertyMap)


        // position counts conditions across all rules in order, so ruleResult is read as one entry
        // per fieldCondition in that same flattened order; for example, rules with 2 and 3
        // conditions use indices 0-1 and 2-4.
        var position = 0
        layoutRulesList.forEach { layoutRule ->
            layoutRule.fieldConditions?.forEach { conditionList ->
                applyLayoutRules(
                    conditionList.pattern,conditionResults = ruleResult[position],
                    action = conditionList.actions,
                    propertyMap = propertyMap,
                    fieldViewsMap = fieldsToRender,
                    doReverse = true
                )
                position++
            }
        }

        // Reset so the show pass reads the same results as the hide pass; results are not
        // recomputed between the passes.
        position = 0
        layoutRulesList.forEach { layoutRule ->
            layoutRule.fieldConditions?.forEach { conditionList ->
                applyLayoutRules(
                    conditionList.pattern,conditionResults = ruleResult[position],
                    action = conditionList.actions,
                    propertyMap = propertyMap,
                    fieldViewsMap = fieldsToRender,
                    doReverse = false
                )
                position++
            }
        }
        val finalState = TicketBinderUtil.getInstance(context).getCurrentVisibleViewsIntheForm(fieldsToRender)
        // Only the set of visible keys is compared: {a,b} before and {a,b,c} after counts as a
        // change, while flag changes that leave visibility the same do not cause a repeat.
        val isConverged = initialState.keys.any { !finalState.containsKey(it) } ||  finalState.keys.any { !initialState.containsKey(it) }
        // Visible fields changed, so rules depending on them are evaluated again
        if (isConverged) {
            checkAndValidateForLayoutRules(layoutRulesList, propertyMap, fieldsToRender)
        }
        // Walks the rows in order, adding each visible one; when a new section header arrives and
        // the previous section added no visible field, that previous header is removed. For [SecA,
        // f1 hidden, SecB, f2], SecA is removed when SecB is reached, giving [SecB, f2].
        var tempSecName: ZPlatformContentPatternData? = null
        var showSectionName = false
        val hereOnLyFieldData = arrayListOf<ZPlatformContentPatternData>()

        fieldsToRender.values.forEach {
            val filterValue = it.data as? FilterOption
            if (filterValue?.isSection == true && tempSecName!=it) {
                if(!showSectionName && tempSecName !=null) {
                    hereOnLyFieldData.remove(tempSecName)
                }
                tempSecName = it
                showSectionName = false
            }
            if (filterValue?.isHidden != true && filterValue?.isSectionHidden != true) {
                if(filterValue?.isSection != true) {
                    showSectionName = true
                }
                hereOnLyFieldData.add(it)
            }
        }

        return hereOnLyFieldData
    }

    /**
     * Returns a field's value for this ticket. Custom fields come from customFields by apiName,
     * with the field's default as fallback; built-in fields come from the ticket response, and the
     * department id is replaced by the department name from the local database. Empty results
     * become the dash when needDash is true and null otherwise, so display rows show a dash while
     * propertyMap gets null for rule evaluation.
     */
    private fun getPropertyValue(
        ticketField: TicketField, ticketDetails: Ticket?, needDash: Boolean
    ): String? {
        var propvalue: String?
        if (ticketField.isCustomField) {
            propvalue = ticketDetails?.customFields?.get(ticketField.apiName)
            if (TextUtils.isEmpty(propvalue))
                propvalue = ticketFieldsList[ticketField.id]?.defaultValue?.toString()
            if (TextUtils.isEmpty(propvalue)) propvalue =
                if (needDash) emptyValue else null
            // Type-specific formatting runs only on real values and skips the dash placeholder. A
            // Picklist holding "-None-" or blanks becomes the dash with needDash, and null without
            // it.
            when (ticketField.type) {
                "DateTime" -> if (!TextUtils.isEmpty(propvalue) && propvalue != emptyValue) {
                    propvalue = deskCommonUtil.getFullDisplayDate(
                        context,
                        deskCommonUtil.getDisplayTime(context, propvalue)
                    )
                }

                "Date" -> if (!TextUtils.isEmpty(propvalue) && propvalue != emptyValue) {
                    propvalue = ticketUtil.parseServerDate(propvalue)
                }

                "Picklist" -> if ("-None-" == propvalue || propvalue?.isBlank() == true)
                    propvalue = if (needDash) emptyValue else null
            }
        } else {
            propvalue = TicketBinderUtil.getInstance(context).getTicketPropValueFromTicketResponse(ticketField.apiName, ticketDetails)
            // Replaces the id from the response with the department's name; a department missing
            // from the database gives null, which then becomes the dash or null below.
            if (ticketField.apiName == "departmentId") {
                val deptId = ticketDetails?.departmentId
                propvalue = apiRepository.database.departmentDao().getDeptNameInCustPortal(deptId)?.deptName
            }
            if (TextUtils.isEmpty(propvalue))
                propvalue = if (needDash) emptyValue else null
        }
        return propvalue

    }

    /**
     * Fills each view of a row by its key. Attachment rows are bound by attachmentUtil first, and
     * each view goes through renderTicketField before the key-specific handling. Branches that use
     * continue skip the final setData for that view.
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val filterOption = data.data as? FilterOption
        if(data.data is ZDPAttachmentListData) {
            attachmentUtil.bindAttachments(data, items)
        }
        for (viewData in items) {
            TicketBinderUtil.getInstance(context).renderTicketField(viewData, filterOption)
            when (viewData.key) {
                "zpsectiontitle" -> {
                    val sectionName = TicketBinderUtil.getInstance(context).checkAndTranslateSectionName(filterOption?.sectionName)
                    viewData.setData(sectionName)
                }
                "fieldHolder" -> {
                    // The on-hold row is built every time but shown only while isOnHold is true.
                    viewData.setHide(filterOption?.field?.apiName == "onHoldTime" && !isOnHold)
                }
                "dueDateHolder" -> viewData.setHide(
                    filterOption?.value == emptyValue || isClosed
                )

                "overdueValue" -> {
                    // Label for how long the current time in the user's time zone is past the due date
                    val dueDate = filterOption?.value
                    val userTimeZone = ZohoDeskPrefUtil.getInstance(context).userTimeZone
                    val dueTime = ticketUtil.parseDate(dueDate).time
                    val now = Date().time
                    // When the user's time zone is known, the current time is shifted from the
                    // device zone into it by subtracting the device offset and adding the user
                    // offset. On a device at UTC+5:30 with the user zone set to UTC, 19,800,000 ms
                    // is subtracted and 0 added.
                    val currentTime = if (!TextUtils.isEmpty(userTimeZone)
                        && !DeskCommonUtil.getInstance().missingTZ.containsKey(userTimeZone)
                        && TimeZone.getTimeZone(userTimeZone) != null
                    ) {
                        val utcTime = now - TimeZone.getDefault().getOffset(now)
                        utcTime + TimeZone.getTimeZone(userTimeZone).getOffset(utcTime)
                    } else {
                        Date().time
                    }
                    // Picks the largest whole unit. At 90 minutes late, lateSeconds is 5400,
                    // lateMinutes 90, lateHours 1 and lateDays 0, so the singular hour string is
                    // used. Less than one minute late, or not late at all, gives an empty label.
                    val lateSeconds = (currentTime - dueTime) / 1000L
                    val overdueLabel = if (lateSeconds > 0L) {
                        val lateMinutes = lateSeconds / 60L
                        if (lateMinutes > 0L) {
                            val lateHours = lateMinutes / 60L
                            if (lateHours > 0L) {
                                val lateDays = lateHours / 24L
                                if (lateDays > 0L) {
                                    val calendar = Calendar.getInstance()
                                    var month = calendar.get(Calendar.MONTH)
                                    val year = calendar.get(Calendar.YEAR)
                                    val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
                                    val isLeapYear = year % 4 == 0 && year % 100 != 0 || year % 400 == 0
                                    val daysInMonth = intArrayOf(
                                        31, if (isLeapYear) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
                                    )
                                    val currentMonthDays = daysInMonth[month]
                                    var lateMonths: Int
                                    // When lateDays exceeds the current month's length, month
                                    // lengths are subtracted while walking backwards, counting a
                                    // month each time, plus one more when lateDays exceeds today's
                                    // day of month; otherwise lateMonths is -1. For example, 400
                                    // late days in March of a non-leap year ends with lateMonths
                                    // at 13, so lateYears is 1.
                                    if (lateDays > currentMonthDays) {
                                        var remainingDays = lateDays - currentMonthDays
                                        lateMonths = 0
                                        while (remainingDays > daysInMonth[month]) {
                                            remainingDays -= daysInMonth[month]
                                            month--
                                            if (month - 1 < 0) {
                                                month = 11
                                            }
                                            lateMonths++
                                        }
                                        if (lateDays > dayOfMonth) {
                                            lateMonths++
                                        }
                                    } else {
                                        lateMonths = -1
                                    }
                                    // Years are whole twelve-month groups. Below one year the
                                    // label falls back to days: 20 late days, with lateMonths at
                                    // -1, gives the plural days string with 20.
                                    val lateYears = (lateMonths / 12).toLong()
                                    if (lateYears > 0L) {
                                        if (lateYears == 1L) {
                                            DeskCommonUtil.getInstance().getLocalisedString(context, R.string.DeskPortal_timeformat_late_by_year)
                                        } else {
                                            DeskCommonUtil.getInstance().getLocalisedString(context, R.string.DeskPortal_timeformat_late_by_years, lateYears)
                                        }
                                    } else if (lateDays == 1L) {
                                        DeskCommonUtil.getInstance().getLocalisedString(context, R.string.DeskPortal_timeformat_late_by_day)
                                    } else {
                                        DeskCommonUtil.getInstance().getLocalisedString(context, R.string.DeskPortal_timeformat_late_by_days, lateDays)
                                    }
                                } else if (lateHours == 1L) {
                                    DeskCommonUtil.getInstance().getLocalisedString(context, R.string.DeskPortal_timeformat_late_by_hour)
                                } else {
                                    DeskCommonUtil.getInstance().getLocalisedString(context, R.string.DeskPortal_timeformat_late_by_hours, lateHours)
                                }
                            } else if (lateMinutes == 1L) {
                                DeskCommonUtil.getInstance().getLocalisedString(context, R.string.DeskPortal_timeformat_late_by_min)
                            } else {
                                DeskCommonUtil.getInstance().getLocalisedString(context, R.string.DeskPortal_timeformat_late_by_mins, lateMinutes)
                            }
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }
                    // Shown only for open tickets whose due date is in the past by the system
                    // clock; this check does not use the time-zone shift applied to the label.
                    viewData.setData(overdueLabel).setHide(
                        !(!isClosed && dueDate != null
                                && System.currentTimeMillis() - ticketUtil.parseDate(dueDate).time > 0L)
                    )

                }

                "ccFieldHolder" -> {
                    // Hidden when there are no CC contacts; the row is redrawn after the contacts
                    // result.
                    viewData.setHide(secondaryContacts.isEmpty())
                }

                "zpvaluefield" -> {
                    // For dueDate the raw value is formatted for display here; the CC, Boolean,
                    // multiselect and nested picklist rows bind themselves and skip the plain
                    // setData.
                    val propValue =
                        if (filterOption?.field?.id == "secondaryContacts") {
                            //Secondary Contact field
                            viewData.setListDataBridge(ccChipListBinder)
                            continue
                        } else if(filterOption?.field?.apiName == "dueDate") {
                            if(!TextUtils.isEmpty(filterOption.value)) {
                                deskCommonUtil.getFullDisplayDate(
                                    context,
                                    deskCommonUtil.getDisplayTime(context, filterOption.value)
                                )
                            }else{
                                ""
                            }
                        }else{
                            if (filterOption?.field?.type == "Boolean") {
                                //Boolean field
                                viewData.setData(null, null, filterOption.value?.toBoolean())
                                continue
                            } else if (filterOption?.field?.type == "Multiselect") {
                                if(multiSelectValuesBridge[data.uniqueId] == null) {
                                    // The value is split on ";", so "A;B" becomes [A, B]; the
                                    // bridge is built once per row and then reused.
                                    multiSelectValuesBridge[data.uniqueId] = MultiSelectListBridge(context, data.uniqueId, filterOption.value?.split(";")?.toCollection( ArrayList()),null)
                                }
                                viewData.setListDataBridge(multiSelectValuesBridge[data.uniqueId])
                                continue
                            } else if(filterOption?.field?.type == "Picklist" && filterOption.field?.isNested == true) {
                                // Nested picklist values separated by "::" show only the last
                                // non-empty level, so "Hardware::Laptop" shows "Laptop"; a value
                                // with no non-empty level leaves the view untouched.
                                val splitedValues = TicketBinderUtil.getInstance(context).removeEmptyStrings((filterOption.value ?: "").split("::"))
                                if (splitedValues.isEmpty()) {
                                    continue
                                }
                                viewData.setData(splitedValues[splitedValues.size - 1].trim())
                                continue
                            }
                            filterOption?.value
                        }

                    viewData.setData(propValue)
                }
                "assigneeImage" -> {
                    // Uses the assignee's photo URL, with the default agent drawable passed
                    // alongside.
                    viewData.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_agent_default), ticketDetails?.assignee?.photoURL)
                }
            }
        }
        return items
    }

    /**
     * Returns the cached list unless this is a load-more. Otherwise it fetches any missing fields,
     * sections, layout rules and attachments concurrently and builds the list once all of them
     * finish. Without ticket details it reports a ticket-fetch error instead.
     */
    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        if(!isLoadMore && currentListData.isNotEmpty()) {
            onListSuccess(currentListData)
            return
        }
        ticketDetails?.let { ticket->

            val dispatcherGroup = ASAPDispatcherGroup().apply {
                // Each fetch enters the group and leaves when its request finishes, so notify runs
                // after every started request has completed; fetches whose data is already loaded
                // are skipped.
                if (ticketFieldsList.isEmpty()) fetchTicketFields(
                    this, ticket.departmentId, ticket.layoutId
                )
                if (ticketSectionsList.isNullOrEmpty()) fetchTicketForm(
                    this, ticket.departmentId, ticket.layoutId
                )
                if (layoutRulesList.isEmpty()) fetchLayoutRules(this, ticket.departmentId, ticket.layoutId)
                if (attachList.isEmpty()) fetchTicketAttachments(this)
            }

            dispatcherGroup.notify {
                // viewFields holds the final row order, propertyFields the rows built here, and
                // propertyMap the raw values (null when empty), keyed by apiName, that layout
                // rules are evaluated against.
                val viewFields = LinkedHashMap<String, ZPlatformContentPatternData>()
                val propertyFields = LinkedHashMap<String, ZPlatformContentPatternData>()
                val propertyMap = hashMapOf<String, FilterOption>()
                // These fields get no plain row here, but they still receive a propertyMap entry
                // so layout rules can test them; assigneeId and secondaryContacts get their own
                // rows below.
                val excludeApiNames = arrayListOf(
                    "contactId",
                    "subject",
                    "resolution",
                    "description",
                    "secondaryContacts",
                    "assigneeId"
                )
                // Synthetic rows for the ticket number and creation time lead the list; neither
                // has an entry in propertyMap.
                val ticketIDField = TicketField().apply {
                    apiName = ticketIdFieldId
                    name = ticketIdFieldId
                    displayLabel = deskCommonUtil.getString(context, R.string.DeskPortal_Label_TicketID)
                    // A ticket number of 1024 is shown as "#1024".
                    defaultValue = "#" + ticketDetails?.ticketNumber
                }
                val ticketIdFilterField = FilterOption(ticketIDField, ticketIDField.defaultValue, ticketIDField.apiName, false)
                propertyFields[ticketIdFieldId] = ZPlatformContentPatternData(
                    ticketIdFieldId,ticketIdFilterField,
                    "fieldHolder"
                )

                val createdTimeField = TicketField().apply {
                    apiName = "createdTime"
                    name = "createdTime"
                    displayLabel =
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Tickets_Label_created_on
                        )
                    defaultValue = deskCommonUtil.getFullDisplayDate(
                        context, deskCommonUtil.getDisplayTime(context, ticketDetails?.createdTime)
                    )
                }
                val createdTimeFilter = FilterOption(createdTimeField, createdTimeField.defaultValue, createdTimeField.apiName, false)
                propertyFields["createdTime"] = ZPlatformContentPatternData(
                    ticketIdFieldId,createdTimeFilter,
                    "fieldHolder"
                )
                // Fields that are not in any section become plain rows right after the synthetic
                // ones, in server order; a translated copy replaces the field when one exists.
                for ((_, value) in ticketFieldsList) {
                    var backUpFiled = value

                    var viewName = "fieldHolder"
                    val translatedField = TicketBinderUtil.getInstance(context).checkAndGetTranslatedFieldValue(value)
                    if(translatedField!=null) backUpFiled = translatedField

                    // With no sections loaded, every field counts as unsectioned.
                    val notPresentInSections =
                        ticketSectionsList?.none { ticketSection -> ticketSection.fields.any { it?.apiName == backUpFiled.apiName } } ?: true

                    if ("secondaryContacts" == backUpFiled.name) {
                        secondaryContactField = backUpFiled
                    }
                    if (notPresentInSections && !excludeApiNames.contains(backUpFiled.apiName)) {
                        if (!FieldFilters.isExcluded(context,backUpFiled.apiName)) {



                                // propertyMap gets the raw value, while the row gets the dashed
                                // display value from a second getPropertyValue call.
                                propertyMap[backUpFiled.apiName] = FilterOption(
                                    backUpFiled, getPropertyValue(
                                        backUpFiled, ticketDetails, false
                                    ), null, false
                                )
                                if ("dueDate" == backUpFiled.apiName) {
                                    viewName = "dueDateHolder"
                                }

                                propertyFields[backUpFiled.apiName] =
                                    ZPlatformContentPatternData(
                                        backUpFiled.id, FilterOption(
                                            backUpFiled, getPropertyValue(
                                                backUpFiled, ticketDetails, true
                                            ), null, false
                                        ), viewName
                                    )

                        }
                    }
                    // Excluded fields, whether excluded by the fixed list or by FieldFilters,
                    // still get a raw value for rule evaluation.
                    if (excludeApiNames.contains(backUpFiled.apiName) || FieldFilters.isExcluded(context,backUpFiled.apiName)) {
                        propertyMap[backUpFiled.apiName] = FilterOption(
                            backUpFiled, getPropertyValue(
                                backUpFiled, ticketDetails, false
                            ), null, false
                        )
                    }
                }
                // The on-hold row is always built; bindListItem hides it unless the ticket is on
                // hold.
                val onHoldTimeField = TicketField().apply {
                    apiName = "onHoldTime"
                    name = "onHoldTime"
                    displayLabel = deskCommonUtil.getString(
                        context, R.string.DeskPortal_Tickets_Label_onhold_since
                    )
                    defaultValue = deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, ticketDetails?.onholdTime))
                }
                val onHoldFilterField = FilterOption(onHoldTimeField, onHoldTimeField.defaultValue, onHoldTimeField.apiName, false)


                propertyFields["onHoldTime"] = ZPlatformContentPatternData(
                    "onHoldTime",onHoldFilterField,
                    "fieldHolder"
                )
                var assigneeField: TicketField? = null
                // Each section contributes a header row keyed by its name, followed by its fields.
                // Fields with no translation or no id are skipped, and assigneeId is held back for
                // a row at the top.
                ticketSectionsList?.forEach { ticketSection ->
                    val sectionViewData = ZPlatformContentPatternData(
                        ticketSection.sectionName,FilterOption(TicketField(), null, ticketSection.sectionName, true),
                        "sectionHolder"
                    )
                    propertyFields[ticketSection.sectionName] = sectionViewData
                    ticketSection.fields.forEach { field ->
                        val secField = TicketBinderUtil.getInstance(context).checkAndGetTranslatedFieldValue(field) ?: return@forEach
                        if(secField.id == null) return@forEach
                        if(!FieldFilters.isExcluded(context,secField.apiName)) {
                            if ("assigneeId" == secField.apiName) {
                                assigneeField = secField
                            } else if (!excludeApiNames.contains(secField.apiName)) {
                                val presetValue = getPropertyValue(secField, ticketDetails, true)
                                // A multiselect field with no value uses the plain field holder,
                                // since presetValue is then the dash.
                                var viewName = if(secField.type == "Boolean") {
                                    "booleanHolder"
                                } else if((secField.type == "Multiselect" && emptyValue != presetValue)) {
                                    "multiPickListHolder"
                                } else {
                                    "fieldHolder"
                                }
                                if ("assigneeId" == secField.apiName) {
                                    viewName = "assignToHolder"
                                }
                                val noneValue = getPropertyValue(secField, ticketDetails, false)
                                propertyMap[secField.apiName] = FilterOption(
                                    secField,
                                    noneValue,
                                    ticketSection.sectionName,
                                    false
                                )
                                propertyFields[secField.apiName] =
                                    ZPlatformContentPatternData(
                                        secField.id, FilterOption(secField,
                                            presetValue,
                                            ticketSection.sectionName,
                                            false
                                        )
                                        , viewName
                                    )
                            }
                        }
                        if (excludeApiNames.contains(secField.apiName) || FieldFilters
                                .isExcluded(context, secField.apiName)
                        ) {
                            propertyMap[secField.apiName] = FilterOption(
                                secField, getPropertyValue(
                                    secField, ticketDetails, false
                                ), null, false
                            )
                        }
                    }
                }
                // The assignee row goes first in viewFields, before putAll adds the rest, and only
                // when the ticket has an assignee.
                assigneeField?.let {
                    if(ticketDetails?.assignee != null) {
                        propertyMap[it.apiName] = FilterOption(
                            it, getPropertyValue(
                                it, ticketDetails, false
                            ), null, false
                        )
                        viewFields[it.apiName] = ZPlatformContentPatternData(
                            it.id, FilterOption(
                                it, getPropertyValue(
                                    it, ticketDetails, true
                                ), null, false
                            ), "assignToHolder"
                        )
                    }
                }
                viewFields.putAll(propertyFields)
                // The CC field's apiName is set to its name so that the propertyMap and row keys
                // match "secondaryContacts"; its row is added last.
                secondaryContactField?.let {

                    TicketBinderUtil.getInstance(context).updateTooltipForCC(it)
                    it.apiName = it.name
                    val secondaryContactValue = getPropertyValue(it, ticketDetails, true)
                    propertyMap["secondaryContacts"] = FilterOption(it, getPropertyValue(it, ticketDetails, false), null, false)
                    secondaryContactFieldData = ZPlatformContentPatternData(
                        it.id,
                        FilterOption(it,secondaryContactValue, null, false),
                        "ccFieldHolder"
                    )
                    viewFields["secondaryContacts"] = secondaryContactFieldData!!
                }
                // Layout rules run only on field and section rows; attachments are appended
                // afterwards under their own header and are never hidden by rules.
                val filteredViewFields = checkAndValidateForLayoutRules(layoutRulesList, propertyMap, viewFields)
                if(attachList.isNotEmpty()) {
                    val sectionTitleData = ZPlatformContentPatternData(
                        ZDPCommonConstants.ATTACHMENTS_ID,FilterOption(TicketField(), null, deskCommonUtil.getString(context, R.string.DeskPortal_Label_attachments), true)
                        , "sectionHolder"
                    )
                    filteredViewFields.add(sectionTitleData)
                    filteredViewFields.addAll(attachList)
                }
                // Kept for targeted redraws in onResultData; each stays null when its field was
                // not rendered.
                dueDateData = propertyFields["dueDate"]
                statusViewData = propertyFields["status"]
                onHoldSinceData = propertyFields["onHoldTime"]
                // Cached so the next request that is not a load-more returns this list without
                // fetching.
                currentListData.clear()
                currentListData.addAll(filteredViewFields)
                onListSuccess.invoke(filteredViewFields)
            }
        } ?: run {
            // Error state used when no ticket details were passed in.
            serverErrorHeaderRes = R.string.DeskPortal_Errormsg_tickets_fetch_failure
            invokeOnFail(onFail, ZDPortalException(106, "Server exception"))
        }
    }

    /**
     * Attachment rows are matched by uniqueId against the attachment id; an unknown id changes
     * nothing.
     */
    private fun updateDownloadProgress(status: ZDPAttachmentStatus, id: String) {

        val viewData = attachList.firstOrNull { it.uniqueId == id }
        viewData?.let {
            (it.data as ZDPAttachmentListData).attachmentStatus = status
            uiHandler?.updateData(viewData)

        }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when(actionKey) {
            "onAttachmentClick" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().setNavigationKey("asapAttachmentPreviewBaseScreen")
                        .passData(getBundle(actionKey)).build()
                )
            }
            "zpAttachmentDownload" -> {
                val attachmentData = (selectedItem?.data as? ZDPAttachmentListData)?.attachmentData?.attachment ?: return
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke()
                        .setRequestKey(actionKey)
                        .setNavigationKey("startDocumentWriter")
                        .setDocumentWriterData(attachmentData.name,
                            deskCommonUtil.getAttachmentType(attachmentData.name) ?: "document/*"
                        ).build()
                )
            }
        }
    }

    /**
     * For attachment clicks, adds every attachment serialized from attachList and the selected
     * one's position, so the preview can open at it.
     */
    override fun getBundle(actionKey: String): Bundle {

        val bundle = super.getBundle(actionKey)
        when(actionKey) {
            "onAttachmentClick" -> {
                bundle.putString("attachmentPreviewData",attachmentUtil.parseAttachmentsFromPatternData(attachList))
                val selectedData = selectedItem?.data as? ZDPAttachmentListData
                selectedData?.let {
                    bundle.putInt("selectedAttachment",selectedData.attachmentData.attachPos)
                }
            }
        }
        return bundle
    }
}
