package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.asap_tickets.repositorys.TemplateDetailsCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.repositorys.ValidationRulesCacheCallback
import com.zoho.desk.asap.asap_tickets.utils.FilterOption
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

// Binder for the add/edit ticket form: shows and hides sections, fills ticket values from
// templates and existing tickets, and applies validation rules to the fields.
class AddEditTicketBinder(context: Context) : ZDPortalEditListBinder(context) {
    private var patternDataMap: LinkedHashMap<String, ZPlatformContentPatternData> = LinkedHashMap()
    private var fieldIdNameMap : LinkedHashMap<String, String> = LinkedHashMap()

    private var prevTempId : String? = null
    private var currentProductId : String? = null
    internal var isTicketEdit : Boolean = false

    private lateinit var apiRepository : TicketsRepository
    private lateinit var ticketUtil : RepositoryLocator
    private lateinit var currentValidationRules : ArrayList<ValidationRule>
    private lateinit var layoutId : String
    private lateinit var deptId : String

    private var ticketDetails : Ticket? = null
    private var preFillTicketFieldsList : List<PreFillTicketField>? = null

    /**
     * Walks patternDataMap in insertion order, so each section header is followed by its own
     * fields until the next header. A section whose fields are all hidden, or that has no fields
     * at all, is passed to updateListItemVisibility.
     */
    private fun checkAndShowHideSection() {
        var sectionId : ZPlatformContentPatternData? = null
        var isAllFieldHide : Boolean = true
        for ((key, value) in patternDataMap) {
            val filterOption = (value?.data as? FilterOption)
            if (filterOption?.isSection == true && sectionId != value) {
                if (isAllFieldHide && sectionId != null) {
                    uiHandler?.updateListItemVisibility(sectionId, true)
                }
                sectionId = value
                isAllFieldHide = true
            }
            // Section headers never count as visible fields. A field counts only when neither
            // isHidden nor isHiddenByLayoutRule is set.
            if(filterOption?.isSection != true && filterOption?.isHidden != true && filterOption?.isHiddenByLayoutRule != true) {
                isAllFieldHide = false
            }
        }
        // The last section is not followed by another section header, so check it here.
        if (isAllFieldHide && sectionId != null) {
            uiHandler?.updateListItemVisibility(sectionId, true)
        }
    }

    /**
     * Returns false and sets no error when the property or its field is null, or when the field is
     * hidden by either flag.
     */
    private fun checkVisibilityAndEnableError(ticketProperty: FilterOption?, errorMsg: String): Boolean {
        val ticketField = ticketProperty?.ticketField ?: return false
        if (ticketProperty.isHiddenByLayoutRule || ticketProperty.isHidden) return false
        enableDisableError(ticketField.apiName, errorMsg, false)
        return true
    }

    private fun checkLayoutTypeAndResetValues(key: String, ticketProp: FilterOption?, isFromLayoutRule: Boolean) {
        ticketProp ?: return
        val ticketField = ticketProp.ticketField
        var defValue = ""
        var isFieldEditable = true
        // In edit mode the value comes from the loaded ticket, and the field stays editable.
        if(isTicketEdit) {
            defValue = getFieldVal(ticketProp, key) ?: ""
        }
        else {
            // When not editing, ticketField must be non-null here. The value is taken in this
            // order: the prefill entry's list rendered with toString, then its string value, then
            // the field default, then an empty string.
            val isCustomIndex = isAvailableInPreFillTicketFields(ticketField!!.apiName)
            val customField = if (isCustomIndex != -1) preFillTicketFieldsList!![isCustomIndex] else null
            isFieldEditable = customField?.isEditable ?: true
            defValue = (customField?.fieldValue as? List<*>)?.toString()
                ?: (customField?.fieldValue as? String ?: ticketField.defaultValue) ?: ""
            when(ticketField.type) {
                "Multiselect", "Picklist" -> {
                    // A picklist keeps the value already chosen, if any, over the prefill or
                    // default value.
                    defValue = ticketProp.value ?: defValue
                }
                "DateTime" -> {
                    defValue = ticketUtil.parseServerDateTime(context, defValue)
                }
                else -> {}
            }
            if(ticketField.type == "DateTime") {
                defValue = ticketUtil.parseServerDateTime(context, defValue.toString())
            }
        }
        changeValueOfTicketProp(key, defValue, false, isFromLayoutRule)
        patternDataMap[key]?.let { checkAndDisableField(isFieldEditable, it) }
    }

    private fun fetchTemplateAndFillFields(templateId: String) {
        showLoader()
        // prevTempId is recorded only after the template loads. The loader is hidden on both
        // success and failure.
        ZDPortalTicketsAPI.getTemplateDetails(TemplateDetailsCallbackHandler(apiRepository, { templateDetail: JsonObject ->
            val preFillTicketFiledValues = getPreFillTicketFiledsListForTemplate(templateDetail, arrayListOf())
            prevTempId = templateId
            preFillValues(preFillTicketFiledValues, true)
            hideLoader()
        }, { _: ZDPortalException ->
            hideLoader()
        }), templateId, null)
    }

    private fun fetchValidationRulesList(group : ASAPDispatcherGroup) {
        // Each enter is matched by exactly one leave in callback, whether the rules come from the
        // cache synchronously or from the network.
        group.enter()
        fun callback(validationRules : ArrayList<ValidationRule>?) {
            currentValidationRules.clear()
            // The previous rules are always dropped. A null result leaves the list empty.
            validationRules?.let(currentValidationRules::addAll)
            group.leave()
        }
        val validationRuleResultList = apiRepository.validationRulesCache[layoutId]?.get(layoutId)
        if (validationRuleResultList == null) {
            val callBack = ValidationRulesCacheCallback(layoutId, apiRepository, deptId, ::callback)
            val queryMap = HashMap<String, String>()
            queryMap["departmentId"] = deptId
            queryMap["layoutId"] = layoutId
            ZDPortalTicketsAPI.getValidationRules(callBack, queryMap)
        } else {
            callback(validationRuleResultList)
        }
    }

    private fun getFieldVal(currentProperty: FilterOption?, fieldApi: String): String? {
        var ticketFieldStr: String? = null
        if (currentProperty?.ticketField?.isCustomField == true) {
            ticketFieldStr = ticketDetails?.customFields?.get(currentProperty.ticketField?.apiName)
        } else {
            if ("productId" == fieldApi) {
                // Reading productId also records it in currentProductId.
                currentProductId = ticketDetails?.productId
            }
            ticketFieldStr =
                TicketBinderUtil.getInstance(context).getTicketPropValueFromTicketResponse(fieldApi, ticketDetails)
        }
        // Date and DateTime values are converted with ticketUtil. A null value stays null.
        val valueToSet = when(currentProperty?.ticketField?.type) {
            "Date" -> {
                if(ticketFieldStr != null) {
                    ticketUtil.parseServerDate(ticketFieldStr.toString())
                } else {
                    ticketFieldStr
                }
            }
            "DateTime" -> {
                val value = ticketFieldStr
                if(value != null) {
                    ticketUtil.parseServerDateTime(context, value)
                } else {
                    ticketFieldStr
                }
            }
            else -> {
                ticketFieldStr
            }
        }
        return valueToSet
    }

    private fun handleDependencyMapping(ticketProperty: FilterOption, isFromLayoutRule: Boolean) {
        val ticketField = ticketProperty.ticketField ?: return
        var isPropertyReset = false
        // The parent's current value selects a map from child id to allowed values. If there is no
        // entry, every child is reset below.
        val filterKey = ticketField.dependancyMappingResponseMap.get(ticketProperty.value)
        if(filterKey != null) {
            val depenedtPropKeys = ArrayList<String>()
            for(dKey in filterKey.keys) {
                (patternDataMap.get(fieldIdNameMap.get(dKey))?.data as? FilterOption)?.let { depenedtPropertyData ->
                    depenedtPropertyData.allowedValues = filterKey.get(dKey)
                    if(depenedtPropertyData.allowedValues?.isNotEmpty() == true) {
                        // Each mapped child is set to its first allowed value. The !! holds
                        // because the lookup above already resolved this key.
                        changeValueOfTicketProp(fieldIdNameMap.get(dKey)!!, depenedtPropertyData.allowedValues!![0], false, isFromLayoutRule)
                    }
                }
                // The id is added even if the child was not found, so the reset below skips it
                // too.
                depenedtPropKeys.add(dKey)
            }
            for (k in ticketProperty.childIds) {
                if (!depenedtPropKeys.contains(k)) {
                    resetDependentItems(k, isFromLayoutRule)
                }
            }
            isPropertyReset = true
        }
        if(!isPropertyReset) {
            for (k in ticketProperty.childIds) {
                resetDependentItems(k, isFromLayoutRule)
            }
        }
    }

    private fun isHiddenField(field: TicketField): Boolean {
        val depIdLayoutIds = ticketUtil.visibleFieldsMap[deptId]
        var isHidden = false
        // Fields are hidden only when creating, and only when a visible-field list exists for this
        // department and layout. A mandatory field with no prefill value stays visible and is
        // logged.
        if (!isTicketEdit && depIdLayoutIds != null && depIdLayoutIds.containsKey(layoutId)) {
            val fieldNamesList = depIdLayoutIds[layoutId]!!
            if (!fieldNamesList.contains(field.apiName)) {
                if (field.isMandatory && isAvailableInPreFillTicketFields(field.apiName) == -1) {
                    ZohoDeskPortalSDK.Logger.checkAndLogMessage("'" + field.displayLabel + "' Field will be shown. Because it is a mandatory field and the value is also not set.")
                } else {
                    isHidden = true
                }
            }
        }
        return isHidden
    }

    private fun isValidationRuleAppliedNew(givenInput: HashMap<String, ZPlatformContentPatternData>, onValidationRuleCompleted: (errorEnabled: Boolean, finalResult: Boolean, fieldContentPatternData: FilterOption?) -> Unit) {
        // Working on a copy keeps the email and contactId entries added for a signed-in user out
        // of the caller's map.
        val cloneHashMap = HashMap<String, ZPlatformContentPatternData>().apply { putAll(givenInput) }
        val isLoggedIn = prefUtil.isUserSignedIn
        if(isLoggedIn) {
            cloneHashMap["email"] = ZPlatformContentPatternData("email", FilterOption(TicketField().apply { apiName = "email"; type = "Email" }, prefUtil.getCurrentUserEmailID(), null, false).apply { isHidden = true }, "Email")
            cloneHashMap["contactId"] = ZPlatformContentPatternData("contactId", FilterOption(TicketField().apply { apiName = "contactId"; type = "LookUp" }, prefUtil.getCurrentUserName(), null, false).apply { isHidden = true }, "LookUp")
        }
        var errorEnabledData: FilterOption? = null
        // -1 means no failure yet. 1 means a rule failed without enabling an error. 0 means an
        // error was enabled, and it then sticks. Example: rule A enables an error (0), later rule
        // B fails (still 0), so finalResult is false.
        var finalResult1 = -1
        var isValidationFailed = false
        for (rule in currentValidationRules) {
            val fieldConditions = rule.fieldConditions ?: continue
            for (condition in fieldConditions) {
                val conditionResultList: ArrayList<Int> = condition.conditions?.run { getConditionResultListForValidationRule(this) } ?: run { arrayListOf() }
                val validationResult: Boolean = ticketUtil.evaluateConditionPattern(condition.pattern, conditionResultList)
                if(cloneHashMap[rule.fieldName] != null) {
                    val hashMap = validateAndEnableError(cloneHashMap[rule.fieldName]!!, validationResult, condition.actions)
                    val validationFailed = hashMap.get("validationFailed") ?: false
                    val isErrorEnabled = hashMap.get("errorEnabled") ?: false
                    if(!isValidationFailed) {
                        isValidationFailed = validationFailed
                    }
                    if(finalResult1 != 0 && validationFailed) {
                        finalResult1 = if(isErrorEnabled) 0 else 1
                    }
                    if(isErrorEnabled) {
                        errorEnabledData = cloneHashMap.get(rule.fieldName)?.data as? FilterOption
                        // This stops only the remaining conditions of this rule. Later rules are
                        // still evaluated.
                        break
                    }
                    continue
                }
                // When the rule's field is not in the map, a true condition result alone counts as
                // a failure.
                if(!isValidationFailed) {
                    isValidationFailed = validationResult
                }
                if(finalResult1 != 0 && validationResult) {
                    finalResult1 = 1
                }
            }
        }
        // The first callback argument is true for any failure at all. The second is true only when
        // failures occurred but none enabled an error.
        val validationFailed = finalResult1 == 1
        onValidationRuleCompleted(isValidationFailed, validationFailed, errorEnabledData)
    }

    private fun preFillTheExistingTicketValues() {
        for ((key, value) in patternDataMap) {
            val ticketProp = (value.data as? FilterOption) ?: continue
            val ticketPropfieldId = ticketProp.ticketField?.apiName ?: continue
            var defValue: Any? = getFieldVal(ticketProp, ticketPropfieldId)
            // Keyed by the field's apiName, not by the patternDataMap key.
            changeValueOfTicketProp(ticketPropfieldId, defValue, false, false)
        }
    }

}
