package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.LayoutRuleAction
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.FilterOption
import com.zoho.desk.asap.asap_tickets.utils.LayoutRuleEvaluator
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

internal class AddEditTicketBinder : ZDPortalEditListBinder() {

    private lateinit var context: Context
    private var isDeptClosed = false
    private var deptId: String? = null
    private var layoutId: String? = null
    private var isLayoutClosed = false
    private lateinit var currentTemplatesList: ArrayList<TicketTemplate>
    private var prevTempId: String? = null
    private var currentTemplateId: String? = null
    private lateinit var chipListBinder: ContactChipListBinder
    private lateinit var currentContacts: ArrayList<ASAPContact>
    private lateinit var descWebViewHandler: ZDPortalWebViewBinder
    private val htmlConversionKeys = HashMap<String, String>()
    private val unauthenticatedFields = arrayListOf<String>()
    private val authenticatedFields = arrayListOf<String>()
    private var allowedFields: ArrayList<String>? = null
    internal var isTicketEdit: Boolean = false
    internal lateinit var ticketUtil: RepositoryLocator
    private var ticketDetails: Ticket? = null
    private var ticketResFromSearch: Ticket? = null
    private var fieldClicked: String? = null
    private var isDataLoaded = false
    private lateinit var apiRepository: TicketsRepository
    private lateinit var fieldIdNameMap: LinkedHashMap<String, String>
    private lateinit var propertyMap: LinkedHashMap<String, FilterOption>
    private lateinit var patternDataMap: LinkedHashMap<String, ZPlatformContentPatternData>
    private lateinit var layoutRulesList: ArrayList<LayoutRule>
    private lateinit var currentValidationRules: ArrayList<ValidationRule>
    private var exception: ZDPortalException? = null
    private lateinit var sectionsList: ArrayList<TicketSection>
    private val currentVisibleViews: HashMap<String, ZPlatformContentPatternData> = hashMapOf()
    private var currentProductId: String? = null
    private lateinit var productsList: ArrayList<Product>
    private var currentAccountId: String? = null
    private lateinit var accountsList: ArrayList<ASAPAccount>
    private var isFromOrientationChange = false
    private lateinit var preFillTicketFieldsList: List<PreFillTicketField>
    internal var ccField: TicketField? = null
    private lateinit var hiddenFieldsToCheckForPreFill: ArrayList<TicketField>
    private lateinit var validationUtil: LayoutRuleEvaluator
    private var popupListBinderSelectedArticle: KBArticle? = null
    private lateinit var multiSelectValuesBridge: HashMap<String, MultiSelectValuesBridge>
    private val multiselectOnValuesChange: (String, List<String>) -> Unit =
        { fieldId, selectedValues -> changeValueOfTicketProp(fieldId, selectedValues, true, false) }
    private lateinit var editTicketFields: ArrayList<String>

    private fun applyLayoutRules(
        pattern: String?,
        conditionResults: ArrayList<Int>?,
        action: LayoutRuleAction?,
        doReverse: Boolean
    ) {
        if (action == null) {
            return
        }
        val showFields = action.showFields ?: arrayListOf()
        val showSections = action.showSections ?: arrayListOf()
        val setMandatoryFields = action.setMandatoryFields ?: arrayListOf()
        val isConditionMet = ticketUtil.isPatternSatisfied(pattern, conditionResults)
        // In reverse mode the body runs only when the pattern fails, and otherwise only when it
        // holds. So inside the loop, isConditionMet is always false for a reverse pass and true
        // for a forward pass: it hides and un-mandates in one case and shows and mandates in the
        // other.
        if (doReverse) {
            if (isConditionMet) {
                return
            }
        } else if (!isConditionMet) {
            return
        }
        // Last section header seen while walking the fields in display order
        var lastSectionProp: FilterOption? = null
        // patternDataMap is a LinkedHashMap, so fields are walked in insertion order. A field is
        // checked against the nearest section header placed before it.
        for (key in patternDataMap.keys) {
            val data = patternDataMap[key] ?: continue
            val ticketProp = data.data as? FilterOption ?: continue
            val fieldIndex = showFields.indexOf(key)
            val sectionIndex = showSections.indexOf(ticketProp.sectionName)
            val mandatoryIndex = setMandatoryFields.indexOf(key)
            // This is captured before the hidden flags change, so a field that goes from hidden to
            // visible can be detected.
            val wasHidden = ticketProp.isFieldHidden || ticketProp.isSectionHidden
            if (fieldIndex != -1) {
                ticketProp.isFieldHidden = !isConditionMet
            }
            if (sectionIndex != -1) {
                ticketProp.isSectionHidden = !isConditionMet
            }
            if (fieldIndex != -1 || sectionIndex != -1) {
                if (!ticketProp.isSectionHeader) {
                    val isVisible = when {
                        fieldIndex != -1 ->
                            isConditionMet && !(lastSectionProp != null && lastSectionProp.isSectionHidden)
                        sectionIndex == -1 -> isConditionMet
                        else -> isConditionMet && !ticketProp.isFieldHidden
                    }
                    uiHandler?.updateListItemVisibility(data, !isVisible)
                    // A field newly revealed and not yet tracked in currentVisibleViews has its
                    // value reset.
                    if (wasHidden && isVisible && currentVisibleViews[key] == null) {
                        checkLayoutTypeAndResetValues(key, ticketProp, true)
                    }
                } else {
                    uiHandler?.updateListItemVisibility(data, !isConditionMet)
                }
            }
            if (mandatoryIndex != -1) {
                // Fields mandatory in their own definition are never made optional by a rule. Only
                // rule-driven mandatoriness is toggled.
                if (ticketProp.ticketField?.isMandatory != true) {
                    ticketProp.isMandatoryByRule = isConditionMet
                    uiHandler?.updateData(data)
                }
            }
            // The header is recorded after it has been processed, so it affects only the fields
            // that follow it.
            if (ticketProp.isSectionHeader) {
                lastSectionProp = ticketProp
            }
        }
    }

    private fun changePropValAndApplyLR(recordId: String, changedText: String?, fromValueChange: Boolean) {
        val ticketProp = patternDataMap[recordId]?.data as? FilterOption
        // An unchanged value is ignored, so layout rules are not re-run for it.
        if (ticketProp != null && ticketProp.value != changedText) {
            var valueToSet = changedText
            if ("Date" == ticketProp.ticketField?.type || "DateTime" == ticketProp.ticketField?.type) {
                // Platform sends dates as "y-m-d" and date times as "y-m-d-h-m"
                val dateParts = changedText?.split("-")?.map { it.toIntOrNull() }
                // A part that fails to parse becomes 0. Any part count other than 3 or 5 stores an
                // empty string.
                valueToSet = when (dateParts?.size) {
                    3 -> formatDateFromPlatform(dateParts[0] ?: 0, dateParts[1] ?: 0, dateParts[2] ?: 0)
                    5 -> "${formatDateFromPlatform(dateParts[0] ?: 0, dateParts[1] ?: 0, dateParts[2] ?: 0)} " +
                            formatTimeFromPlatform(dateParts[3] ?: 0, dateParts[4] ?: 0)
                    else -> ""
                }
            }
            changeValueOfTicketProp(recordId, valueToSet, fromValueChange, false)
        }
    }

    private fun changeValueOfTicketProp(
        key: String?,
        valueToSet: Any?,
        fromValueChange: Boolean,
        isFromLayoutRule: Boolean
    ) {
        val data = patternDataMap[key] ?: return
        val ticketProp = data.data as? FilterOption ?: return
        val ticketField = ticketProp.ticketField
        val oldValue = ticketProp.value
        val defaultValue = ticketField?.defaultValue
        val fieldType = ticketField?.type
        if (fieldType == "LookUp") {
            if (key == "productId") {
                val stringValue = valueToSet as? String
                // A null value leaves the current value untouched. Any non-digit string is stored
                // as typed. TextUtils.isDigitsOnly returns true for an empty string, so "" goes
                // through the product lookup.
                if (stringValue == null || !TextUtils.isDigitsOnly(stringValue)) {
                    if (stringValue != null) {
                        ticketProp.value = stringValue
                    }
                } else {
                    // A numeric value is a product id; show the product's name instead
                    currentProductId = stringValue
                    val matchingProducts = productsList.filter { it.id == currentProductId }
                    var productName = ""
                    if (matchingProducts.isNotEmpty()) {
                        matchingProducts.first()?.productName?.let { productName = it }
                    }
                    // With no matching product in productsList, the field is cleared to an empty
                    // string while currentProductId still holds the id.
                    ticketProp.value = productName
                }
            } else {
                // A non-String value keeps the existing value for other lookups.
                ticketProp.value = (valueToSet as? String) ?: ticketProp.value
            }
        } else {
            val newValue: String
            if (fieldType == "Multiselect") {
                var selectedValues = ArrayList<String>()
                @Suppress("UNCHECKED_CAST")
                val listValue = valueToSet as? List<String>
                // Priority is an explicit list, then a ";"-separated string, then the field
                // default. With none of them the value becomes empty.
                if (listValue != null) {
                    selectedValues.addAll(listValue)
                } else if (valueToSet is String) {
                    selectedValues = ArrayList(Regex(";").split(valueToSet, 0))
                } else if (defaultValue != null) {
                    selectedValues = ArrayList(Regex(";").split(defaultValue, 0))
                }
                // The value is stored comma-joined, so "a;b" becomes "a,b".
                newValue = selectedValues.joinToString(",")
            } else {
                // Null falls back to the field default, then to an empty string.
                newValue = (valueToSet ?: defaultValue ?: "").toString()
            }
            ticketProp.value = newValue
        }
        // Rules are re-applied only on a real change, and are skipped when the duplicate-ticket
        // check returns true.
        if (oldValue != ticketProp.value &&
            (key == null || !checkForTNAppDuplicateTicket(ticketProp.value, key, fromValueChange, data, ticketProp, isFromLayoutRule))
        ) {
            doLayoutRuleOnPropChange(fromValueChange, data, ticketProp, isFromLayoutRule)
        }
    }

    private fun checkAndFillDependencyFieldIds(ticketProperty: FilterOption?): FilterOption? {
        ticketProperty?.ticketField?.dependancyMappingResponseMap?.let { dependencyMap ->
            val dependentFieldIds = ArrayList<String>()
            // This gathers every field id that any dependency mapping refers to, without
            // duplicates and in first-seen order.
            for (key in dependencyMap.keys) {
                // This assumes no key in the dependency map points to a null mapping.
                val mapping = dependencyMap[key]!!
                for (fieldId in mapping.keys) {
                    if (!dependentFieldIds.contains(fieldId)) {
                        dependentFieldIds.add(fieldId)
                    }
                }
            }
            // Any earlier dependentFieldIds is replaced. A property without a dependency map is
            // returned unchanged.
            ticketProperty.dependentFieldIds = dependentFieldIds
        }
        return ticketProperty
    }

}
