package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.FilterOption
import com.zoho.desk.asap.asap_tickets.utils.LayoutRuleEvaluator
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AddEditTicketBinder(c: Context) : ZDPortalEditListBinder(c) {
    private var c: Context = c
    /**
     * "-1" stands for no department or layout chosen yet.
     */
    private var deptId: String = "-1"
    private var layoutId: String = "-1"
    private  lateinit var apiRepository: TicketsRepository
    private  lateinit var validationUtil: LayoutRuleEvaluator
    private var fieldIdNameMap = linkedMapOf<String, String>()


    private var currentAccountId: String? = null
    private var currentProductId: String? = null
    private var currentTemplateId: String? = null

    private var fieldClicked: String? = null


    private var uploadIds: ArrayList<String>? = null

    private var ticketResFromSearch: Ticket? = null

    private var popupListBinderSelectedArticle: KBArticle? = null


    init {
        apiRepository = RepositoryLocator.getInstance().getAPIRepoInstance(c)
        validationUtil = LayoutRuleEvaluator(c)

    }

    private var patternDataMap = linkedMapOf<String, ZPlatformContentPatternData>()
    private var propertyMap: LinkedHashMap<String, FilterOption> = linkedMapOf()
    private val unauthenticatedFields = arrayListOf<String>(
        "subject",
        "uploads",
        "contactName",
        "phone",
        "email",
        "description",
        "productId",
        "classification",
        "priority",
        "customFields",
        "category",
        "subCategory",
        "language",
    )
    /**
     * Unlike the unauthenticated list, this one has no contactName or email.
     */
    private val authenticatedFields = arrayListOf<String>(
        "subject",
        "uploads",
        "phone",
        "description",
        "productId",
        "classification",
        "priority",
        "customFields",
        "customFields",
        "category",
        "subCategory",
        "language",
    )
    private var allowedFields = arrayListOf<String>()
    private var layoutRulesList = arrayListOf<LayoutRule>()


    private val currentVisibleViews = hashMapOf<String, ZPlatformContentPatternData>()

    private var currentTemplatesList: ArrayList<TicketTemplate> = arrayListOf()
    private var currentContacts :ArrayList<ASAPContact> =  arrayListOf()
    private var chipListBinder = ContactChipListBinder(c, currentContacts, true) {
        // The callback's flag is inverted, so the invalid-email error shows when it is false.
        enableDisableError("secondaryContacts", getDeskCommonUtil().getString(getContext(),R.string.DeskPortal_Errormsg_invalid_email), !it) }

    private  val htmlConversionKeys = hashMapOf<String, String>()
    private var currentValidationRules: ArrayList<ValidationRule> = arrayListOf()
    private var accountsList: ArrayList<ASAPAccount> = arrayListOf()
    private var productsList: ArrayList<Product> = arrayListOf()
    private var hiddenFieldsToCheckForPreFill : ArrayList<TicketField> = ArrayList()
    private var isDeptClosed = true
    private var isLayoutClosed = true

    private var descWebViewHandler = ZDPortalWebViewBinder(getContext(), null, onContentChanged = { changedContent->
        val data =  patternDataMap["description"]
        (data?.data as? FilterOption).let {

            it?.value = changedContent

            // Clear any earlier error, then show the empty-field error again only for a blank,
            // mandatory description.
            enableDisableError("description","",true)
            if (changedContent.isBlank()) {
                val isRequired = it?.ticketField?.isMandatory ?: false
                if (isRequired) {
                    enableDisableError(
                        "description",
                        getDeskCommonUtil().getString(
                            getContext(), R.string.DeskPortal_Errormsg_custom_filed_empty,
                            it?.ticketField?.displayLabel
                        ), false
                    )
                }
            }
            // The new description also goes through the layout rules, as other field changes do.
            changePropValAndApplyLR("description", changedContent, true)
        }
    })
    private var ticketUtil: RepositoryLocator = RepositoryLocator.getInstance()
    private var multiSelectValuesBridge = hashMapOf<String, MultiSelectListBridge>()
    private val multiselectOnValuesChange : (key : String, currentValues : List<String>) ->  Unit = { key, currentValues ->
        changeValueOfTicketProp(key, currentValues, true, false)
    }

    private fun performMandatoryPickListSlectionValidations(fieldId : String, selectedValues : Any) {
        val data = patternDataMap.get(fieldId)
        val filterOption = (data?.data as? FilterOption)
        when(selectedValues) {
            is String -> {
                val item = filterOption?.ticketField?.items?.find { item -> item?.value == selectedValues }
                // The error is cleared first and set again only when the value is blank and
                // required.
                enableDisableError(fieldId,"",true)
                // A language change also clears any error shown on category and subCategory.
                if (fieldId == "language") {
                    enableDisableError("category","",true)
                    enableDisableError("subCategory","",true)
                }
                if (selectedValues.isBlank()) {
                    // For "language", a blank value is also an error when any dependency condition
                    // lists the selected item's id, or the raw value when no item matches.
                    val isRequired = filterOption?.ticketField?.isMandatory ?: false || (fieldId == "language" && filterOption?.ticketField?.getDependField()?.any { df->df.condition.any { c-> c.`when`?.any { w-> w.values.contains(item?.id ?: selectedValues) } == true } } == true)
                    if(isRequired) {
                        enableDisableError(
                            fieldId,
                            getDeskCommonUtil().getString(
                                getContext(), R.string.DeskPortal_Errormsg_custom_filed_empty,
                                filterOption?.ticketField?.displayLabel
                            ), false
                        )
                    }
                }
                changePropValAndApplyLR(fieldId, selectedValues, true)
            }

            is List<*> -> {
                val selectedItems = filterOption?.ticketField?.items?.filter{ itm-> selectedValues.contains(itm?.value) }
                enableDisableError(fieldId,"",true)
                if(selectedValues.isEmpty()) {
                    // Same rule as for a single value, checked against the id of every selected
                    // item.
                    val isRequired = filterOption?.ticketField?.isMandatory ?: false || (fieldId == "language" && filterOption?.ticketField?.getDependField()?.any { df->selectedItems?.any { si-> df.condition.any { c-> c.`when`?.any { w-> w.values.contains(si?.id)} == true } } == true } == true)
                    if (isRequired) {
                        enableDisableError(
                            fieldId,
                            getDeskCommonUtil().getString(
                                getContext(), R.string.DeskPortal_Errormsg_custom_filed_empty,
                                filterOption?.ticketField?.displayLabel
                            ), false
                        )
                    }
                }
                changePropValAndApplyLR(fieldId, selectedValues as? ArrayList<String?>, true)
            }
        }
    }

    private fun performMandatoryPickListSlectionValidations(fieldId : String) {
        val data = patternDataMap.get(fieldId)
        val filterOption = (data?.data as? FilterOption)
        // Multi-select fields keep their values in a bridge; other pick lists are read from the
        // first selected position, or 0 when nothing is selected.
        val multiSelectRes = multiSelectValuesBridge[fieldId]
        if (multiSelectRes != null) {
            performMandatoryPickListSlectionValidations(fieldId, multiSelectRes.getCurrentSelectedValues())
        } else {
            val index = if (filterOption?.selectedItemsPosition.isNullOrEmpty()) 0 else filterOption?.selectedItemsPosition?.get(0) ?: 0
            val item = filterOption?.ticketField?.items?.get(
                if (index == 0 && !filterOption?.ticketField?.isMandatory!!) 0 else index
            )
            performMandatoryPickListSlectionValidations(fieldId, item?.value ?: "")
        }
    }

    private var editTicketFields = arrayListOf<String>("subject", "description", "accountId")


    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)

        when (requestKey) {
            "openLookup", "openPickList","openMultiPickList" -> {
                // fieldClicked must already name the field the picker was opened for, otherwise
                // the result is dropped.
                data?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL)?.let { value -> fieldClicked?.let { changeValueOfTicketProp(it, value, false, false) } }
                // The id is recorded after the value; choosing a template also loads it to fill
                // the form.
                data?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)?.let {
                    when (fieldClicked) {
                        "accountId" -> currentAccountId = it
                        "productId" -> currentProductId = it
                        "template" -> {
                            currentTemplateId = it
                            fetchTemplateAndFillFields(it)
                        }
                    }
                }
                // Multi-select pickers return their choices as a list under "selectedValues".
                data?.getStringArrayList("selectedValues")?.let { values ->
                    fieldClicked?.let { changeValueOfTicketProp(it, values, false, false) }
                }
            }

            "navigateToKBArticle" -> {
                val patternData = patternDataMap["subject"]
                val field = (patternData?.data as? FilterOption)?.ticketField
                enableDisableError("subject","",true)
                // The last argument is true when the field is valid, so the error shows only for
                // blank text in a mandatory subject.
                enableDisableError("subject",getDeskCommonUtil().getString(getContext(),R.string.DeskPortal_Errormsg_custom_filed_empty,field?.displayLabel),!data?.getString("changedTxt").isNullOrBlank() || field?.isMandatory != true)
                data?.getString("changedTxt")?.let {
                    changePropValAndApplyLR(
                        "subject", it, true
                    )
                } ?: run {
                    popupListBinderSelectedArticle =  Gson().fromJson<KBArticle>(data?.getString("selectedArticle"), object : TypeToken<KBArticle>() {}.type)
                }
            }
            "duplicateTicketFound" -> {

                val action = data?.getString("alertRes")
                val ticket = ticketResFromSearch
                // Only an OK answer with a ticket found by the search opens that ticket; any other
                // answer goes back.
                if (action == "zdp_alert_ok" && ticket!=null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        // Both paths wait one second before navigating.
                        delay(1_000)
                        navigateToTicketDetails(ticket)
                    }

                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(1_000)
                        // Back navigation is allowed before the back press is sent.
                        setCanNavigateToPreviousBinder(true)
                        getNavHandler()?.onBackPressed()
                    }
                }
            }

        }
    }

    override fun onTextChange(recordId: String, fieldName: String, changedText: String?) {
        super.onTextChange(recordId, fieldName, changedText)
        val data = patternDataMap.get(recordId)

        (data?.data as? FilterOption).let{
            val type = it?.ticketField?.type
            // Date and DateTime fields pass false here, every other type passes true.
            changePropValAndApplyLR(recordId, changedText, !(type == "Date" || type == "DateTime"))
        }
    }

    private fun checkAndApplyLayoutRules() {
        // Snapshot of the visible fields before the rules run, compared after both passes.
        currentVisibleViews.clear()
        currentVisibleViews.putAll(
            TicketBinderUtil.getInstance(getContext()).getCurrentVisibleViewsIntheForm(
                patternDataMap
            )
        )
        // Each rule contributes one result per field condition, so conditionResults is a flat list
        // read in the same rule-then-condition order by both passes below.
        val conditionResults = validationUtil.getConditionResults(layoutRulesList, propertyMap)
        var index = 0
        // Every condition is applied twice, first with true for all rules and then with false for
        // all rules.
        layoutRulesList.forEach { rule ->
            rule.fieldConditions?.forEach { conditions ->
                applyLayoutRules(
                    conditions.pattern,
                    conditionResults[index],
                    conditions.actions,
                    true
                )
                ++index
            }
        }

        // Reset so the second pass reads the same results from the start; without it the index
        // runs past the end of conditionResults.
        index = 0
        layoutRulesList.forEach { rule ->
            rule.fieldConditions?.forEach { conditions ->
                applyLayoutRules(
                    conditions.pattern,
                    conditionResults[index],
                    conditions.actions,
                    false
                )
                ++index
            }
        }
        var hasUpdates = false
        val updetedVisibleViews = TicketBinderUtil.getInstance(getContext())
            .getCurrentVisibleViewsIntheForm(patternDataMap)
        // Key sets are compared both ways, since one field hidden and another shown leaves the
        // count unchanged. This recursion stops only once a pass leaves the visible set as it was.
        for (name in currentVisibleViews.keys) {
            if (!updetedVisibleViews.containsKey(name)) {
                hasUpdates = true
                break
            }
        }
        if (!hasUpdates) {
            for (name in updetedVisibleViews.keys) {
                if (!currentVisibleViews.containsKey(name)) {
                    hasUpdates = true
                    break
                }
            }
        }
        // Visible fields changed, so rules depending on them must be evaluated again
        if (hasUpdates) {
            checkAndApplyLayoutRules()
        }
        checkAndShowHideSection()
    }

}
