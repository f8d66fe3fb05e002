package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.text.TextUtils
import android.text.format.DateFormat
import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.api.response.TicketsList
import com.zoho.desk.asap.api.response.ValidationRuleCondition
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.FilterOption
import com.zoho.desk.asap.asap_tickets.utils.LayoutRuleEvaluator
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AddEditTicketBinder(context: Context?) : ZDPortalEditListBinder() {

    companion object {
        const val TNAPP_DEPARTMENT_ID: String = "35665000000010772"
        const val TNAPP_LAYOUT_ID: String = "35665000000011350"

        const val DELIMITER = ":"

        const val NONE = "-None-"

        const val DUPLICATE_TICKET_FOUND = "duplicateTicketFound"

        const val DepartmentIdKey = "departmentId"

    }

    internal var exception: ZDPortalException? = null
    internal lateinit var allowedFields: ArrayList<String>
    internal lateinit var editTicketFields: ArrayList<String>
    internal lateinit var descWebViewHandler: ZDPortalWebViewBinder
    internal lateinit var accountsList: ArrayList<ASAPAccount>
    internal lateinit var productsList: ArrayList<Product>

    var isTicketEdit: Boolean = false

    internal lateinit var layoutRulesList: ArrayList<LayoutRule>
    internal lateinit var currentTemplatesList: ArrayList<TicketTemplate>

    internal val htmlConversionKeys: HashMap<String, String> = HashMap()
    internal lateinit var apiRepository: TicketsRepository
    private lateinit var validationUtil:LayoutRuleEvaluator

    private var sectionsList: ArrayList<TicketSection>? = null

    private var c: Context? = null
    private var ticketDetails: Ticket? = null
    private var ticketResFromSearch: Ticket? = null
    private var preFillTicketFieldsList: List<PreFillTicketField>? = null

    private var layoutId:String? = null
    private var deptId:String? = null
    internal lateinit var propertyMap: LinkedHashMap<String, FilterOption>

    init {
        this.c = context
    }

    private fun checkAndDisableField(isEditable: Boolean, currentData: ZPlatformContentPatternData) {
        if (!isEditable) {
            // Multiselect and Boolean fields have their own disabled patterns; every other field
            // uses DisableHolder.
            currentData.patternKey = if(currentData.patternKey == "Multiselect") {
                "DisableChipHolder"
            }else if(currentData.patternKey == "Boolean") {
                "DisableSwitchHolder"
            } else {
                "DisableHolder"
            }
            uiHandler?.updateData(currentData)
        }
    }

    // Copies the village fields and extracts the codes given in brackets, as in "Name (code)",
    // from the department and district values.
    private fun checkAndPopulateExtraInfoForTNAppTickets(customFieldMap: JsonObject, map:HashMap<String, Any?>) {
        // All three of org, department and layout must match; otherwise the map is left untouched
        // and "cf" is never set here.
        if (60006847101L == prefUtil.orgId && TNAPP_DEPARTMENT_ID == deptId && TNAPP_LAYOUT_ID == layoutId) {

            customFieldMap.get("cf_revenue_village_varuvay_kiramam")?.let {
                customFieldMap.add("cf_revenue_village_1", it)
            }

            customFieldMap.get("cf_village_panchayat_1")?.let {
                customFieldMap.add("cf_village_panchayat_2", it)
            }

            if (customFieldMap.get("cf_government_department_kurai_totarputaiya_aracu_tur") != null) {

                if (customFieldMap.get("cf_government_department_kurai_totarputaiya_aracu_tur").asString != null
                    && customFieldMap.get("cf_government_department_kurai_totarputaiya_aracu_tur").asString.contains("(")
                    && customFieldMap.get("cf_government_department_kurai_totarputaiya_aracu_tur").asString.contains(")")) {
                    val myString: String = customFieldMap.get("cf_government_department_kurai_totarputaiya_aracu_tur").asString

                    // lastIndexOf picks the last bracket pair, so "Water (12)" gives start 7, end
                    // 9 and the code "12"; start < end skips "()" and a ")" that comes before the
                    // "(".
                    val start = myString.lastIndexOf('(') + 1
                    val end = myString.lastIndexOf(")")

                    if (start < end) {
                        val code = myString.substring(start, end)
                        customFieldMap.addProperty("cf_department_code", code)
                    }
                }

            }

            if (customFieldMap.get("cf_district_1") != null) {

                if (customFieldMap.get("cf_district_1").asString != null
                    && customFieldMap.get("cf_district_1").asString.contains("(")
                    && customFieldMap.get("cf_district_1").asString.contains(")")) {

                    val myString: String = customFieldMap.get("cf_district_1").asString
                    val start = myString.lastIndexOf('(') + 1
                    val end = myString.lastIndexOf(")")
                    if (start < end) {
                        val districtCode:String = myString.substring(start, end)
                        customFieldMap.addProperty("cf_district_code", districtCode)
                    }
                }

            }

            // The edited custom field object is written back as "cf" only in this branch.
            map["cf"] = customFieldMap
        }
    }

    private fun checkForDescriptionExtraClass(map: HashMap<String, Any?>,onSuccess: (Ticket) -> Unit, onFail: (ZDPortalException) -> Unit) {
        descWebViewHandler.getContentAfterTagRemoval(SendWithDescription(map, this, onSuccess, onFail)
        ) {
            triggerSendAPI(map, onSuccess, onFail)
        }
    }

    // Looks for open tickets with the same grievance sub type; if one exists the user is asked
    // before going on, else the layout rules are applied.
    private fun checkForTNAppDuplicateTicket(
            selectedValue: String,
            fieldApiName: String,
            fromValueChange: Boolean,
            viewData: ZPlatformContentPatternData,
            ticketProp: FilterOption,
            isFromLayoutRule: Boolean
    ): Boolean {
        // Returning true means a search was started and the callbacks take over, either showing
        // the duplicate dialog or running doLayoutRuleOnPropChange, so the caller must not also do
        // so. A "-None-" selection never searches.
        if (60006847101L == prefUtil.orgId && "cf_grievance_sub_type_tunai_kurai_vakaipatu" == fieldApiName && NONE != selectedValue) {
            // The loader is shown here and hidden in both callbacks.
            uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load, true)
            val statusAndCusField: HashMap<String, String> = HashMap()
            statusAndCusField["status"] = "\${OPEN}"
            // The filter is sent as "apiName:value", joined with DELIMITER.
            statusAndCusField["customField1"] = "$fieldApiName$DELIMITER$selectedValue" //No I18N
            // The department filter is added only when a department id is set.
            if(!TextUtils.isEmpty(prefUtil.departmentId)) statusAndCusField[DepartmentIdKey] = prefUtil.departmentId!! //No I18N

            ZDPortalTicketsAPI.searchTickets(object : ZDPortalCallback.TicketsCallback {
                override fun onTicketsListDownloaded(ticketsList: TicketsList) {
                    uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load, false)
                    // Null or empty data is treated as no duplicate.
                    if (ticketsList?.data?.size != null && ticketsList.data.size > 0) {
                        navHandler?.startNavigation(ZPlatformNavigationData.invoke().passOn()
                                .setRequestKey(DUPLICATE_TICKET_FOUND).add()
                                .setNavigationKey("asapNonDismissibleAlertDialogScreen").passData(getBundle(DUPLICATE_TICKET_FOUND)).build())

                        // Only the first matching ticket is kept.
                        ticketResFromSearch = ticketsList.data[0];
                    } else {
                        doLayoutRuleOnPropChange(fromValueChange, viewData, ticketProp, isFromLayoutRule)
                    }
                }

                // A failed search counts as no duplicate, so the form carries on with the layout
                // rules.
                override fun onException(exception: ZDPortalException) {
                    uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load, false)
                    doLayoutRuleOnPropChange(fromValueChange, viewData, ticketProp, isFromLayoutRule)
                }
            }, statusAndCusField)
            return true
        }
        return false
    }

    private fun doLayoutRuleOnPropChange(fromValueChange: Boolean, viewData: ZPlatformContentPatternData, ticketProp: FilterOption, isFromLayoutRule: Boolean) {
        // viewData is pushed to the UI only when the change did not come from a value change.
        if (!fromValueChange) uiHandler?.updateData(viewData)
        handleDependencyMapping(ticketProp, isFromLayoutRule)
        // Layout rules are not re-run for a change that a layout rule itself made, which would
        // otherwise trigger them again.
        if (!isFromLayoutRule) checkAndApplyLayoutRules()
    }

    private fun fetchAccounts(dispatcherGroup: ASAPDispatcherGroup) {
        // Every enter must be followed by exactly one leave, or the group never completes.
        dispatcherGroup.enter()
        // Only the first page of 50 accounts is loaded.
        apiRepository.getAccounts(1, 50, null) { accounts, _ ->
            accountsList.addAll(accounts)
            dispatcherGroup.leave()
        }
    }

    private fun fetchLayoutRulesList(dispatcherGroup: ASAPDispatcherGroup) {
        dispatcherGroup.enter()
        apiRepository.getLayoutRules(deptId, layoutId) { rulesList ->
            layoutRulesList.clear()
            rulesList?.let { layoutRulesList.addAll(it) }
            dispatcherGroup.leave()
        }
    }

    private fun fetchProducts(dispatcherGroup: ASAPDispatcherGroup) {
        dispatcherGroup.enter()
        // Only the first page of 50 products is loaded.
        apiRepository.getProducts(deptId, null, 1, 50, { productList, _ ->
            productsList.addAll(productList)
            dispatcherGroup.leave()
        }, LeaveOnError(dispatcherGroup))
    }

    private fun fetchTicketFields(dispatcherGrp: ASAPDispatcherGroup) {
        dispatcherGrp.enter()
        apiRepository.getTicketFields(deptId, layoutId, SecondaryContactsFieldHandler(dispatcherGrp, this), LeaveOnErrorIgnored(dispatcherGrp))
    }

    private fun fetchTicketForm(dispatcherGroup: ASAPDispatcherGroup) {
        dispatcherGroup.enter()
        apiRepository.getTicketSections(deptId, layoutId, { ticketSections ->
            sectionsList = ticketSections
            dispatcherGroup.leave()
        }, { error ->
            this.exception = error
            dispatcherGroup.leave()
        })
    }

    private fun fetchTicketTemplates(dispatcherGroup: ASAPDispatcherGroup) {
        dispatcherGroup.enter()
        apiRepository.getTemplates(deptId, layoutId, 1, 50)
        { tempList ->
            currentTemplatesList.clear()
            tempList?.let { currentTemplatesList.addAll(it) }
            dispatcherGroup.leave()
        }
    }

    private fun formatDateFromPlatform(year: Int, month: Int, date: Int): String {
        val formatter = SimpleDateFormat("dd-MM-yyyy", deskCommonUtil.locale)
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        // Calendar months are zero based, while the platform month starts at one; month 3, date 5
        // gives "05-03-" plus the year.
        cal[Calendar.MONTH] = month - 1
        cal[Calendar.DATE] = date
        return formatter.format(cal.time)
    }

    private fun formatTimeFromPlatform(hourOfDay: Int, minutes: Int): String {
        // This is a 12-hour clock with AM/PM unless the device uses 24-hour time.
        var formatMedium = SimpleDateFormat("hh:mm a")
        if (DateFormat.is24HourFormat(context)) {
            formatMedium = SimpleDateFormat("HH:mm")
        }
        val date = Date()
        // Only the hour and minute are replaced on the current date before formatting.
        date.hours = hourOfDay
        date.minutes = minutes
        return formatMedium.format(date)
    }

    private fun getConditionResultListForValidationRule(conditionResponseList: ArrayList<ValidationRuleCondition>): ArrayList<Int> {

        val conditionResultList: ArrayList<Int> = arrayListOf()
        // The results keep one entry per condition, in the same order as the input list.
        for (conditionResponse in conditionResponseList) {
            conditionResultList.add(validationUtil.evaluateCondition(conditionResponse.value,
                    conditionResponse.fieldName, conditionResponse.condition, propertyMap))
        }

        return conditionResultList
    }

    private fun getPreFillTicketFiledsListForTemplate(jsonObject: JsonObject?, resultArr: ArrayList<PreFillTicketField>): ArrayList<PreFillTicketField> {

        // Nested objects are walked recursively, so their inner keys are added as well as the
        // object under its own key. JSON null values fail both casts and are skipped.
        for (key in jsonObject!!.keySet()) {
            val jsonElement = jsonObject[key]
            var value: Any? = null
            try {
                val jsonObject = jsonElement.asJsonObject
                value = jsonObject
                getPreFillTicketFiledsListForTemplate(jsonObject, resultArr)
            } catch (e: Exception) {

            }
            try {
                val element = jsonElement.asString
                value = element
            } catch (e: Exception) {

            }
            // These keys are excluded at every nesting level, compared ignoring case.
            if (value != null && !("email".equals(key, true)
                            || "contactId".equals(key, true)
                            || "accountId".equals(key, true) ||
                            "secondaryContacts".equals(key, true)
                            )) {
                resultArr.add(PreFillTicketField(key, value, true))
            }
        }

        return resultArr

    }

    private fun getRawDataForDate(date: String?): Calendar {
        val selectedCalendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        date?.let {
            try {
                // If parsing fails, the calendar keeps the current time.
                selectedCalendar.timeInMillis = sdf.parse(it)?.time!!
            } catch (e: Exception) {

            }
        }
        return selectedCalendar
    }

    private fun getRawDataForDateTime(dateTime: String?): Calendar {
        val selectedCalendar = Calendar.getInstance()
        // The chosen pattern follows the device clock setting, as in formatTimeFromPlatform.
        var sdf = SimpleDateFormat("dd-MM-yyyy hh:mm a")
        if (DateFormat.is24HourFormat(context)) {
            sdf = SimpleDateFormat("dd-MM-yyyy HH:mm")
        }

        dateTime?.let {
            try {
                // If parsing fails, the calendar keeps the current time.
                selectedCalendar.timeInMillis = sdf.parse(it)?.time!!
            } catch (e: Exception) {

            }
        }

        return selectedCalendar
    }

    private fun getValueOfTicketFieldValue(fieldValue: Any, isDateTime: Boolean, isDate: Boolean): String {
        var resultValue = ""
        when {
            isDateTime -> {
                resultValue += validationUtil.getDateTimeValue(fieldValue.toString())
            }
            isDate -> {
                resultValue += validationUtil.getDateValue(fieldValue.toString())
            }
            else -> {
                resultValue += fieldValue.toString();
            }
        }
        return resultValue
    }

    private fun intHTMLParse() {
        // Only quotes and angle brackets are mapped.
        htmlConversionKeys["\""] = "&quot;";
        htmlConversionKeys["'"] = "&#39;";
        htmlConversionKeys["<"] = "&lt;";
        htmlConversionKeys[">"] = "&gt;";
    }

    private fun isAllowedField(field: TicketField): Boolean {

        // In edit mode these fields are hidden, but their current ticket values still go into
        // propertyMap so conditions can evaluate them.
        if (isTicketEdit && editTicketFields.contains(field.apiName)) {
            val value = TicketBinderUtil.getInstance(context).getTicketPropValueFromTicketResponse(field.apiName, ticketDetails)
            propertyMap[field.apiName] = FilterOption(field, value,  null, false)
            return false
        }

        // Custom fields are always allowed; other fields must be listed in allowedFields.
        return field.isCustomField || allowedFields.contains(field.apiName)
    }

    private fun isAvailableInPreFillTicketFields(fieldApiName: String): Int {
        if (preFillTicketFieldsList != null) {
            for ((idx, prefillField) in preFillTicketFieldsList!!.withIndex()) {
                // A "contactId" lookup also matches a prefill entry named "contactName". The first
                // match wins, and -1 means no match or no list.
                if (prefillField.fieldApiName == fieldApiName || (fieldApiName.equals("contactId", ignoreCase = true) &&
                                        "contactName" == prefillField.fieldApiName)) {
                    return idx
                }
            }
        }
        return -1
    }
}
