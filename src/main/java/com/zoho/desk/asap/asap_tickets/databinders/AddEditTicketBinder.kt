/*
 * Runs the add and edit ticket form: it loads fields, templates, accounts, products, layout and
 * validation rules and sections in parallel, builds the rows, tracks edits, and validates and
 * sends the ticket. Each field row is a ZPlatformContentPatternData in patternDataMap whose
 * FilterOption is the same object stored in propertyMap, so the rule evaluator reads what the rows
 * hold. Every value change goes through changeValueOfTicketProp, which resets dependent pick lists
 * and re-applies the layout rules that show, hide or require rows. getZPlatformEditListData builds
 * the rows before onListRendered applies dependencies, rules and pre-fill values, and checkAndSend
 * then runs field checks, validation rules and triggerSendAPI in that order.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Patterns
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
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
import com.zoho.desk.asap.api.response.TicketsList
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.api.response.ValidationRuleAction
import com.zoho.desk.asap.api.response.ValidationRuleCondition
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.CreateGuestTicketCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.CreateTicketCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TemplateDetailsCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.repositorys.ValidationRulesCacheCallback
import com.zoho.desk.asap.asap_tickets.utils.FilterOption
import com.zoho.desk.asap.asap_tickets.utils.LayoutRuleEvaluator
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch



/**
 * Gson type token for one KBArticle that may be null.
 */
class KBArticleType : TypeToken<KBArticle?>()

/**
 * Error callback that does nothing but leave the group, so a failed request still balances the
 * enter made before it and the group's notify block is not held back; the exception, which may be
 * null, is dropped.
 */
class LeaveOnError(private val group: ASAPDispatcherGroup) : (ZDPortalException?) -> Unit {
    override fun invoke(exception: ZDPortalException?) {
        group.leave()
    }
}

/**
 * Same as LeaveOnError but for callers whose error is never null; fetchTicketFields passes it so
 * that a failed field request still leaves the group.
 */
class LeaveOnErrorIgnored(private val group: ASAPDispatcherGroup) : (ZDPortalException) -> Unit {
    override fun invoke(exception: ZDPortalException) {
        group.leave()
    }
}

/**
 * Continuation used once the description web view has produced its content. The content replaces
 * the "description" entry of the request map, which is changed in place, and the map is then sent
 * through the binder's triggerSendAPI with the given callbacks.
 */
class SendWithDescription(
    private val map: HashMap<String, Any?>,
    private val binder: AddEditTicketBinder,
    private val onSuccess: (Ticket) -> Unit,
    private val onError: (ZDPortalException) -> Unit
) : (String) -> Unit {
    override fun invoke(descContent: String) {
        map["description"] = descContent
        binder.triggerSendAPI(map, onSuccess, onError)
    }
}

/**
 * Handles the ticket field list. A field named "secondaryContacts" becomes the binder's CC field
 * only for a signed-in user and only when it is not read only. Its id and apiName are set to its
 * name so that it is keyed like other rows. If several fields match, the last one wins; if none
 * match, ccField keeps its earlier value. The group is left after the loop in every case.
 */
class SecondaryContactsFieldHandler(
    private val group: ASAPDispatcherGroup,
    private val binder: AddEditTicketBinder
) : (ArrayList<TicketField>) -> Unit {
    override fun invoke(fieldsList: ArrayList<TicketField>) {
        for (field in fieldsList) {
            if (field.name == "secondaryContacts"
                && binder.prefUtil.isUserSignedIn
                && !field.isReadOnly
            ) {
                field.id = field.name
                field.apiName = field.name
                binder.ccField = field
            }
        }
        group.leave()
    }
}

/**
 * Gson type token for a possibly null list of contacts.
 */
class ContactListType : TypeToken<List<ASAPContact>?>()

/**
 * One instance serves either a new ticket or, when initialize finds ticketDetails in its
 * arguments, the edit of that ticket; isTicketEdit then switches which fields become rows, how
 * rows are pre-filled and which send call is made.
 */
class AddEditTicketBinder(c: Context) : ZDPortalEditListBinder(c) {
    private var c: Context = c
    /**
     * Both stay "-1" until initialize reads them from the arguments or from the edited ticket;
     * every fetch, every pre-fill lookup and each new-ticket request uses them as the department
     * and layout.
     */
    private var deptId: String = "-1"
    private var layoutId: String = "-1"
    internal  lateinit var apiRepository: TicketsRepository
    private  lateinit var validationUtil: LayoutRuleEvaluator
    /**
     * Field id to api name. Dependency mappings name dependent fields by id, while rows are keyed
     * by api name, so handleDependencyMapping and resetDependentItems translate through this map;
     * a field that is missing here is skipped.
     */
    private var fieldIdNameMap = linkedMapOf<String, String>()


    /**
     * Ids of the chosen account, product and template. The rows show names, and checkAndSend puts
     * these ids into the request in place of the names taken from the productId and accountId
     * rows.
     */
    private var currentAccountId: String? = null
    private var currentProductId: String? = null
    private var currentTemplateId: String? = null

    /**
     * Api name of the row whose picker was opened last. getBundle and onResultData use it to know
     * which row a picker's bundle and result belong to, so it must be set before navigation
     * starts.
     */
    private var fieldClicked: String? = null


    private var uploadIds: ArrayList<String>? = null

    /**
     * First open ticket found by the duplicate search; it is opened if the user confirms the
     * alert.
     */
    private var ticketResFromSearch: Ticket? = null

    /**
     * Article picked from the subject suggestions; getBundle passes its id for
     * "zpRelatedArticleClicked".
     */
    private var popupListBinderSelectedArticle: KBArticle? = null

    /**
     * Rows keyed by api name (section headers by section name) in insertion order, which is also
     * display order: each section header is followed by its fields. applyLayoutRules and
     * checkAndShowHideSection rely on walking it in that order, and a key's index is used as the
     * list position to scroll to.
     */
    private var patternDataMap = linkedMapOf<String, ZPlatformContentPatternData>()
    /**
     * Values by api name read by the layout and validation rule evaluator. Besides the rows' own
     * FilterOptions, it holds values that have no row: the signed-in user's email and contact, the
     * edit-only fields and the hidden pre-filled fields.
     */
    internal var propertyMap: LinkedHashMap<String, FilterOption> = linkedMapOf()
    /**
     * Non-custom fields that a guest may fill in; custom fields are allowed regardless, through
     * isAllowedField.
     */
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
     * Signed-in users get this list, which lacks contactName and email; their email and name are
     * put into propertyMap instead.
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
    /**
     * Set to one of the two lists above at the start of each fresh load.
     */
    internal var allowedFields = arrayListOf<String>()
    internal var layoutRulesList = arrayListOf<LayoutRule>()


    /**
     * Rows visible at the start of a layout rule pass. checkAndApplyLayoutRules compares it with
     * the rows visible afterwards, and applyLayoutRules resets only those fields that were not in
     * it.
     */
    private val currentVisibleViews = hashMapOf<String, ZPlatformContentPatternData>()

    internal var currentTemplatesList: ArrayList<TicketTemplate> = arrayListOf()
    private var currentContacts :ArrayList<ASAPContact> =  arrayListOf()
    /**
     * CC contact chips. A true flag from the chip binder shows the invalid email error on the
     * secondaryContacts row and a false flag clears it, because a third argument of true to
     * enableDisableError clears the error.
     */
    private var chipListBinder = ContactChipListBinder(c, currentContacts, true) {
        enableDisableError("secondaryContacts", deskCommonUtil.getString(context,R.string.DeskPortal_Errormsg_invalid_email), !it) }

    /**
     * Pairs of a character and its HTML entity, filled by intHTMLParse during initialize.
     */
    internal  val htmlConversionKeys = hashMapOf<String, String>()
    private var currentValidationRules: ArrayList<ValidationRule> = arrayListOf()
    internal var accountsList: ArrayList<ASAPAccount> = arrayListOf()
    internal var productsList: ArrayList<Product> = arrayListOf()
    /**
     * Fields allowed on the form but hidden by the department and layout's visible field list.
     * They never become rows; their pre-fill values go into propertyMap on first render and into
     * the request in checkAndSend.
     */
    private var hiddenFieldsToCheckForPreFill : ArrayList<TicketField> = ArrayList()
    /**
     * Read from the arguments with true as the default. setResultToBinders uses them to decide
     * which earlier screen to pop back to, and navigateToTicketDetails passes them on to the
     * preview.
     */
    private var isDeptClosed = true
    private var isLayoutClosed = true

    /**
     * Each content change stores the new description in its FilterOption and clears the row's
     * error. If the content is blank and the field is mandatory, the empty-field error is shown
     * again. The change then goes on to changePropValAndApplyLR.
     */
    internal var descWebViewHandler = ZDPortalWebViewBinder(context, null, onContentChange = { changedContent->
        val data =  patternDataMap["description"]
        (data?.data as? FilterOption).let {

            it?.value = changedContent

            enableDisableError("description","",true)
            if (changedContent.isBlank()) {
                val isRequired = it?.ticketField?.isMandatory ?: false
                if (isRequired) {
                    enableDisableError(
                        "description",
                        deskCommonUtil.getString(
                            context, R.string.DeskPortal_Errormsg_custom_filed_empty,
                            it?.ticketField?.displayLabel
                        ), false
                    )
                }
            }
            changePropValAndApplyLR("description", changedContent, true)
        }
    })
    internal var ticketUtil: RepositoryLocator = RepositoryLocator.getInstance()
    /**
     * One MultiSelectListBridge per multiselect row, keyed by the row's unique id and created on
     * first bind so that later binds reuse it; its tag changes come back through
     * multiselectOnValuesChange.
     */
    private var multiSelectValuesBridge = hashMapOf<String, MultiSelectListBridge>()
    /**
     * Stores the tags of a multiselect row as its new value; fromValueChange is true, so the row
     * is not redrawn.
     */
    private val multiselectOnValuesChange : (key : String, currentValues : List<String>) ->  Unit = { key, currentValues ->
        changeValueOfTicketProp(key, currentValues, true, false)
    }

    /**
     * In edit mode these fields get no row; isAllowedField puts their current ticket values into
     * propertyMap so that layout rules can still read them.
     */
    internal var editTicketFields = arrayListOf<String>("subject", "description", "accountId")
    private var prevTempId: String? = null
    internal var isTicketEdit: Boolean = false
    private var ticketDetails: Ticket? = null
    /**
     * Set once the rows are built; needToShowAlert returns it.
     */
    private var isDataLoaded = false
    /**
     * Error from the sections request. The load's notify block reports it when sectionsList is
     * null and then clears it.
     */
    internal var exception: ZDPortalException? = null

    /**
     * Stays null when the sections request fails, which sends the load down its failure path.
     */
    private var sectionsList: ArrayList<TicketSection>? = null
    private var isFromOrientationChange = false
    /**
     * Values the host app set for this department and layout, looked up in initialize; entries are
     * matched to rows by field api name.
     */
    private var preFillTicketFieldsList: List<PreFillTicketField>? = null
    /**
     * CC field chosen by SecondaryContactsFieldHandler; when it is set, it becomes the first row
     * of the form.
     */
    internal var ccField: TicketField? = null

    private lateinit var binderContext: Context


    /**
     * The repository and the evaluator are built from the constructor's context, before initialize
     * runs.
     */
    init {
        apiRepository = RepositoryLocator.getInstance().getAPIRepoInstance(c)
        validationUtil = LayoutRuleEvaluator(c)

    }

    /**
     * Checks a pick list selection and stores it. A String is a single selection. A blank value
     * shows the empty-field error when the field is mandatory. For "language" the error also shows
     * when any dependency condition of that field lists the selected item's id, or the value
     * itself when no item matches. Changing the language also clears the category and subCategory
     * errors. A List is a multiselect selection and is stored through changeValueOfTicketProp,
     * which joins it with commas.
     */
    private fun performMandatoryPickListSlectionValidations(fieldId : String, selectedValues : Any) {
        val data = patternDataMap.get(fieldId)
        val filterOption = (data?.data as? FilterOption)
        when(selectedValues) {
            is String -> {
                val item = filterOption?.ticketField?.items?.find { item -> item?.value == selectedValues }
                enableDisableError(fieldId,"",true)
                if (fieldId == "language") {
                    enableDisableError("category","",true)
                    enableDisableError("subCategory","",true)
                }
                if (selectedValues.isBlank()) {
                    val isRequired = filterOption?.ticketField?.isMandatory ?: false || (fieldId == "language" && filterOption?.ticketField?.getDependField()?.any { df->df.condition.any { c-> c.`when`?.any { w-> w.values.contains(item?.id ?: selectedValues) } == true } } == true)
                    if(isRequired) {
                        enableDisableError(
                            fieldId,
                            deskCommonUtil.getString(
                                context, R.string.DeskPortal_Errormsg_custom_filed_empty,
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
                    val isRequired = filterOption?.ticketField?.isMandatory ?: false || (fieldId == "language" && filterOption?.ticketField?.getDependField()?.any { df->selectedItems?.any { si-> df.condition.any { c-> c.`when`?.any { w-> w.values.contains(si?.id)} == true } } == true } == true)
                    if (isRequired) {
                        enableDisableError(
                            fieldId,
                            deskCommonUtil.getString(
                                context, R.string.DeskPortal_Errormsg_custom_filed_empty,
                                filterOption?.ticketField?.displayLabel
                            ), false
                        )
                    }
                }
                changeValueOfTicketProp(fieldId, selectedValues as? ArrayList<String?>, true, false)
            }
        }
    }

    /**
     * Re-checks a row's current selection. A row with a multiselect bridge is checked with the
     * bridge's tags, or with an empty list. Any other row is checked with the item at its first
     * selected position, using position 0 when nothing is selected, so positions [3] check
     * items[3].value.
     */
    private fun performMandatoryPickListSlectionValidations(fieldId : String) {
        val data = patternDataMap.get(fieldId)
        val filterOption = (data?.data as? FilterOption)
        val multiSelectRes = multiSelectValuesBridge[fieldId]
        if (multiSelectRes != null) {
            performMandatoryPickListSlectionValidations(fieldId, multiSelectRes.tags ?: arrayListOf<String>())
        } else {
            val index = if (filterOption?.selectedItemsPosition.isNullOrEmpty()) 0 else filterOption?.selectedItemsPosition?.get(0) ?: 0
            val item = filterOption?.ticketField?.items?.get(
                if (index == 0 && !filterOption?.ticketField?.isMandatory!!) 0 else index
            )
            performMandatoryPickListSlectionValidations(fieldId, item?.value ?: "")
        }
    }


    /**
     * Results from the screens opened by doPerform and by the subject suggestions; picker results
     * come back under the same keys they were opened with.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)

        when (requestKey) {
            "openLookup", "openPickList","openMultiPickList" -> {
                // The display value is stored first with fromValueChange false, so the row is
                // redrawn and the rules are re-applied. The id that follows only records which
                // account, product or template was chosen. Picking a template also fetches it and
                // pre-fills the form.
                data?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL)?.let { value -> fieldClicked?.let { changeValueOfTicketProp(it, value, false, false) } }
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
                // Multiselect pickers return their choices as a list, which is stored on the same
                // row.
                data?.getStringArrayList("selectedValues")?.let { values ->
                    fieldClicked?.let { changeValueOfTicketProp(it, values, false, false) }
                }
            }

            "navigateToKBArticle" -> {
                // Subject text edited in the suggestion screen comes back as changedTxt and is
                // checked and stored; without it, the result carries the picked article as JSON.
                val patternData = patternDataMap["subject"]
                val field = (patternData?.data as? FilterOption)?.ticketField
                enableDisableError("subject","",true)
                // The third argument is true, which clears the error, when the text is not blank
                // or the subject is not mandatory; the message therefore stays only for a blank
                // mandatory subject.
                enableDisableError("subject",deskCommonUtil.getString(context,R.string.DeskPortal_Errormsg_custom_filed_empty,field?.displayLabel),!data?.getString("changedTxt").isNullOrBlank() || field?.isMandatory != true)
                data?.getString("changedTxt")?.let {
                    changePropValAndApplyLR(
                        "subject", it, true
                    )
                } ?: run {
                    popupListBinderSelectedArticle =  Gson().fromJson<KBArticle>(data?.getString("selectedArticle"), object : TypeToken<KBArticle>() {}.type)
                }
            }
            "duplicateTicketFound" -> {

                // Answer from the duplicate ticket alert. OK with a found ticket opens that
                // ticket; any other answer allows leaving and goes back. Both act after a one
                // second delay on the main thread.
                val action = data?.getString("alertRes")
                val ticket = ticketResFromSearch
                if (action == "zdp_alert_ok" && ticket!=null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(1_000)
                        navigateToTicketDetails(ticket)
                    }

                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(1_000)
                        canNavigateToPreviousBinder = true
                        navHandler?.onBackPressed()
                    }
                }
            }

        }
    }

    /**
     * Date and DateTime rows pass fromValueChange false so that the row is redrawn with the
     * reformatted value; rows of typed text are not redrawn.
     */
    override fun onTextChange(recordId: String, fieldName: String, changedText: String?) {
        super.onTextChange(recordId, fieldName, changedText)
        val data = patternDataMap.get(recordId)

        (data?.data as? FilterOption).let{
            val type = it?.ticketField?.type
            changePropValAndApplyLR(recordId, changedText, !(type == "Date" || type == "DateTime"))
        }
    }

    /**
     * Layout rule pass over the whole form. conditionResults holds one entry per field condition
     * across all rules, in rule order, so both loops must walk rules and conditions in the same
     * order with one running index: rules with 2 and 1 conditions use entries 0, 1 and 2. The
     * first loop undoes the actions of unmet conditions and the second applies the met ones. As a
     * result, a field shown by a met rule stays shown even if an unmet rule also lists it.
     */
    private fun checkAndApplyLayoutRules() {
        currentVisibleViews.clear()
        currentVisibleViews.putAll(
            TicketBinderUtil.getInstance(context).getCurrentVisibleViewsIntheForm(
                patternDataMap
            )
        )
        // Evaluated once, before either loop, from propertyMap as it stands; values reset by the
        // loops are seen only if the visible rows change and the pass runs again.
        val conditionResults = validationUtil.getConditionResults(layoutRulesList, propertyMap)
        var index = 0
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
        // Compares the visible row names before and after the two loops in both directions, so a
        // row that appeared and a row that disappeared both count as a change.
        var hasUpdates = false
        val updetedVisibleViews = TicketBinderUtil.getInstance(context)
            .getCurrentVisibleViewsIntheForm(patternDataMap)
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
        // Runs after the repeated passes have settled and hides section headers whose rows are all
        // hidden.
        checkAndShowHideSection()
    }


    /**
     * Applies one field condition's actions; a null action does nothing. With doReverse true it
     * acts only when the pattern is not satisfied: it hides the listed fields and sections and
     * drops the rule's mandatory mark. With doReverse false it acts only when the pattern is
     * satisfied and does the opposite. Rows are walked in display order while the last section
     * header is remembered, so a field shown by the rule stays hidden when its header is hidden.
     * For example, showFields ["priority"] with a met condition leaves priority hidden under a
     * hidden header.
     */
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
        if (doReverse) {
            if (isConditionMet) {
                return
            }
        } else if (!isConditionMet) {
            return
        }
        // Last section header seen while walking the fields in display order
        var lastSectionProp: FilterOption? = null
        for (key in patternDataMap.keys) {
            val data = patternDataMap[key] ?: continue
            val ticketProp = data.data as? FilterOption ?: continue
            val fieldIndex = showFields.indexOf(key)
            val sectionIndex = showSections.indexOf(ticketProp.sectionName)
            val mandatoryIndex = setMandatoryFields.indexOf(key)
            // Visibility before this action, so that a field can be reset when it goes from hidden
            // to shown.
            val wasHidden = ticketProp.isFieldHidden || ticketProp.isSectionHidden
            if (fieldIndex != -1) {
                ticketProp.isFieldHidden = !isConditionMet
            }
            if (sectionIndex != -1) {
                ticketProp.isSectionHidden = !isConditionMet
            }
            if (fieldIndex != -1 || sectionIndex != -1) {
                if (!ticketProp.isSectionHeader) {
                    // A field listed directly follows the condition unless its section header is
                    // hidden; a field reached only through its section follows the condition
                    // unless some rule hides the field itself.
                    val isVisible = when {
                        fieldIndex != -1 ->
                            isConditionMet && !(lastSectionProp != null && lastSectionProp.isSectionHidden)
                        sectionIndex == -1 -> isConditionMet
                        else -> isConditionMet && !ticketProp.isFieldHidden
                    }
                    uiHandler?.updateListItemVisibility(data, !isVisible)
                    // A field that becomes visible, and was not visible at the start of the pass,
                    // is reset to its ticket, pre-fill or default value; isFromLayoutRule true
                    // keeps that reset from starting a nested rule pass.
                    if (wasHidden && isVisible && currentVisibleViews[key] == null) {
                        checkLayoutTypeAndResetValues(key, ticketProp, true)
                    }
                } else {
                    // Section headers follow the condition alone.
                    uiHandler?.updateListItemVisibility(data, !isConditionMet)
                }
            }
            if (mandatoryIndex != -1) {
                // Fields mandatory by their own definition are left alone. Other fields get or
                // lose the rule's mandatory mark, and the row is redrawn so that its mandatory
                // label shows or hides.
                if (ticketProp.ticketField?.isMandatory != true) {
                    ticketProp.isMandatoryByRule = isConditionMet
                    uiHandler?.updateData(data)
                }
            }
            if (ticketProp.isSectionHeader) {
                lastSectionProp = ticketProp
            }
        }
    }

    /**
     * Stores a value coming from the row itself; an unchanged value is ignored. For Date rows, a
     * value "Y-3-9" becomes "09-03-Y". For DateTime rows, "Y-3-9-14-5" becomes "09-03-Y 14:05", or
     * "09-03-Y 02:05 PM" without the 24 hour setting. A part that is not a number counts as 0, and
     * any other number of parts stores an empty string.
     */
    private fun changePropValAndApplyLR(recordId: String, changedText: String?, fromValueChange: Boolean) {
        val ticketProp = patternDataMap[recordId]?.data as? FilterOption
        if (ticketProp != null && ticketProp.value != changedText) {
            var valueToSet = changedText
            if ("Date" == ticketProp.ticketField?.type || "DateTime" == ticketProp.ticketField?.type) {
                // Platform sends dates as "y-m-d" and date times as "y-m-d-h-m"
                val dateParts = changedText?.split("-")?.map { it.toIntOrNull() }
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

    /**
     * Stores a value on a row. When the value really changed, the row is redrawn unless the change
     * came from the row, dependent pick lists are reset, and the layout rules run again unless the
     * change came from a rule pass. A missing row, or a row without a FilterOption, is ignored.
     */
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
        // LookUp rows keep their old value when given something other than a String. For
        // productId, a digits-only string is taken as a product id: it is recorded as
        // currentProductId and the row shows the matching product's name, or an empty string when
        // productsList has no match.
        if (fieldType == "LookUp") {
            if (key == "productId") {
                val stringValue = valueToSet as? String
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
                    ticketProp.value = productName
                }
            } else {
                ticketProp.value = (valueToSet as? String) ?: ticketProp.value
            }
        } else {
            val newValue: String
            // Multiselect values are stored comma-joined: the list ["a","b"] and the string "a;b"
            // both become "a,b". When neither a list nor a string is given, the field's default is
            // split on ";" in the same way. Other types store the value's text, else the default,
            // else "".
            if (fieldType == "Multiselect") {
                var selectedValues = ArrayList<String>()
                @Suppress("UNCHECKED_CAST")
                val listValue = valueToSet as? List<String>
                if (listValue != null) {
                    selectedValues.addAll(listValue)
                } else if (valueToSet is String) {
                    selectedValues = ArrayList(Regex(";").split(valueToSet, 0))
                } else if (defaultValue != null) {
                    selectedValues = ArrayList(Regex(";").split(defaultValue, 0))
                }
                newValue = selectedValues.joinToString(",")
            } else {
                newValue = (valueToSet ?: defaultValue ?: "").toString()
            }
            ticketProp.value = newValue
        }
        // The duplicate check runs first. When it starts a search it returns true, and the search
        // callbacks then decide whether the rule step runs, so that step is skipped here.
        if (oldValue != ticketProp.value &&
            (key == null || !checkForTNAppDuplicateTicket(ticketProp.value, key, fromValueChange, data, ticketProp, isFromLayoutRule))
        ) {
            doLayoutRuleOnPropChange(fromValueChange, data, ticketProp, isFromLayoutRule)
        }
    }

    /**
     * Collects every dependent field id named by any value's mapping, each once; for example
     * {"A":{"f1":..,"f2":..},"B":{"f2":..}} gives [f1, f2]. handleDependencyMapping resets
     * whichever of them a new value does not map.
     */
    private fun checkAndFillDependencyFieldIds(ticketProperty: FilterOption?): FilterOption? {
        ticketProperty?.ticketField?.dependancyMappingResponseMap?.let { dependencyMap ->
            val dependentFieldIds = ArrayList<String>()
            for (key in dependencyMap.keys) {
                val mapping = dependencyMap[key]!!
                for (fieldId in mapping.keys) {
                    if (!dependentFieldIds.contains(fieldId)) {
                        dependentFieldIds.add(fieldId)
                    }
                }
            }
            ticketProperty.dependentFieldIds = dependentFieldIds
        }
        return ticketProperty
    }


    companion object {
        const val TNAPP_DEPARTMENT_ID: String = "35665000000010772"
        const val TNAPP_LAYOUT_ID: String = "35665000000011350"

        /**
         * Joins the field api name and the chosen value in the duplicate search's customField1
         * filter.
         */
        const val DELIMITER = ":"

        /**
         * Pick list placeholder value; it never triggers the duplicate search, and checkAndSend
         * sends it as an empty value.
         */
        const val NONE = "-None-"

        /**
         * Request key of the duplicate alert, used both to open the alert and to match its answer
         * in onResultData.
         */
        const val DUPLICATE_TICKET_FOUND = "duplicateTicketFound"

        /**
         * Key under which a non-empty department id from preferences is added to the duplicate
         * search.
         */
        const val DepartmentIdKey = "departmentId"

    }

    /**
     * For a field pre-filled as not editable, swaps the row's pattern to its disabled variant and
     * redraws the row; bindListItem hides the edit icon for the disabled holders. An editable
     * field is left as it is, so this never re-enables a row.
     */
    private fun checkAndDisableField(isEditable: Boolean, currentData: ZPlatformContentPatternData) {
        if (!isEditable) {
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
        // Applies only when the org, the department and the layout all equal the values compared
        // here. Each code is the text between the last "(" and the last ")", so "A (B) (12)" gives
        // "12"; a value whose last ")" comes before its last "(" adds nothing.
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

            // The custom field object is stored under "cf" here even if it was empty before,
            // replacing any earlier entry.
            map["cf"] = customFieldMap
        }
    }

    /**
     * Sends once the description is ready. The web view handler is asked for its content with tags
     * removed, and SendWithDescription stores that content and sends; the trailing lambda sends
     * the map as it is.
     */
    private fun checkForDescriptionExtraClass(map: HashMap<String, Any?>,onSuccess: (Ticket) -> Unit, onFail: (ZDPortalException) -> Unit) {
        descWebViewHandler.getContentAfterTagRemoval(SendWithDescription(map, this, onSuccess, onFail)
        ) {
            triggerSendAPI(map, onSuccess, onFail)
        }
    }

    // Looks for open tickets with the same grievance sub type; if one exists the user is asked
    // before going on, else the layout rules are applied.
    private fun checkForTNAppDuplicateTicket(
            selectedValue: String?,
            fieldApiName: String,
            fromValueChange: Boolean,
            viewData: ZPlatformContentPatternData,
            ticketProp: FilterOption,
            isFromLayoutRule: Boolean
    ): Boolean {
        // Runs only for the org compared here and this one field, and not for the "-None-"
        // placeholder. It searches open tickets whose customField1 matches the field's api name,
        // ":" and the chosen value, and it returns true once the search has started. The loader
        // stays up until the search answers.
        if (60006847101L == prefUtil.orgId && "cf_grievance_sub_type_tunai_kurai_vakaipatu" == fieldApiName && NONE != selectedValue) {
            uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load, true)
            val statusAndCusField: HashMap<String, String> = HashMap()
            // The backslash makes ${OPEN} literal text rather than a Kotlin string template.
            statusAndCusField["status"] = "\${OPEN}"
            statusAndCusField["customField1"] = "$fieldApiName$DELIMITER$selectedValue" //No I18N
            if(!TextUtils.isEmpty(prefUtil.departmentId)) statusAndCusField[DepartmentIdKey] = prefUtil.departmentId!! //No I18N

            ZDPortalTicketsAPI.searchTickets(object : ZDPortalCallback.TicketsCallback {
                override fun onTicketsListDownloaded(ticketsList: TicketsList) {
                    uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load, false)
                    // A match opens the non-dismissible alert and keeps the first ticket, and the
                    // rule step is not run for this change. No match, or a failed search, runs the
                    // rule step that changeValueOfTicketProp skipped.
                    if (ticketsList?.data?.size != null && ticketsList.data.size > 0) {
                        navHandler?.startNavigation(ZPlatformNavigationData.invoke().passOn()
                                .setRequestKey(DUPLICATE_TICKET_FOUND).add()
                                .setNavigationKey("asapNonDismissibleAlertDialogScreen").passData(getBundle(DUPLICATE_TICKET_FOUND)).build())

                        ticketResFromSearch = ticketsList.data[0];
                    } else {
                        doLayoutRuleOnPropChange(fromValueChange, viewData, ticketProp, isFromLayoutRule)
                    }
                }

                override fun onException(exception: ZDPortalException) {
                    uiHandler?.renderUIState(ZPlatformUIProtoConstants.ZPUIStateType.load, false)
                    doLayoutRuleOnPropChange(fromValueChange, viewData, ticketProp, isFromLayoutRule)
                }
            }, statusAndCusField)
            return true
        }
        return false
    }

    /**
     * Finishes a value change. The row is redrawn when the change did not come from the row
     * itself, and the new value's dependency mapping is applied. The layout rules run again unless
     * the change came from a rule pass, which is already walking the rows.
     */
    private fun doLayoutRuleOnPropChange(fromValueChange: Boolean, viewData: ZPlatformContentPatternData, ticketProp: FilterOption, isFromLayoutRule: Boolean) {
        if (!fromValueChange) uiHandler?.updateData(viewData)
        handleDependencyMapping(ticketProp, isFromLayoutRule)
        if (!isFromLayoutRule) checkAndApplyLayoutRules()
    }

    /**
     * Each fetch enters the group before its request and leaves in its callback, so the notify
     * block in getZPlatformEditListData runs only after all of them answer. Accounts load one page
     * of 50, which is added to accountsList.
     */
    private fun fetchAccounts(dispatcherGroup: ASAPDispatcherGroup) {
        dispatcherGroup.enter()
        apiRepository.getAccounts(1, 50, null) { accounts, _ ->
            accountsList.addAll(accounts.orEmpty())
            dispatcherGroup.leave()
        }
    }

    /**
     * Replaces the rule list; a null answer leaves it empty.
     */
    private fun fetchLayoutRulesList(dispatcherGroup: ASAPDispatcherGroup) {
        dispatcherGroup.enter()
        apiRepository.getLayoutRules(deptId, layoutId) { rulesList ->
            layoutRulesList.clear()
            rulesList?.let { layoutRulesList.addAll(it) }
            dispatcherGroup.leave()
        }
    }

    /**
     * Adds one page of 50 products; a failure only leaves the group.
     */
    private fun fetchProducts(dispatcherGroup: ASAPDispatcherGroup) {
        dispatcherGroup.enter()
        apiRepository.getProducts(deptId, null, 1, 50, { productList, _ ->
            productsList.addAll(productList.orEmpty())
            dispatcherGroup.leave()
        }, LeaveOnError(dispatcherGroup))
    }

    /**
     * This field list is used only to find the CC field; the form's rows come from the sections in
     * fetchTicketForm.
     */
    private fun fetchTicketFields(dispatcherGrp: ASAPDispatcherGroup) {
        dispatcherGrp.enter()
        apiRepository.getTicketFields(deptId, layoutId, SecondaryContactsFieldHandler(dispatcherGrp, this), LeaveOnErrorIgnored(dispatcherGrp))
    }

    /**
     * A failure leaves sectionsList unset and stores the error for the notify block.
     */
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

    /**
     * Replaces the template list; a non-empty list adds the Template row.
     */
    private fun fetchTicketTemplates(dispatcherGroup: ASAPDispatcherGroup) {
        dispatcherGroup.enter()
        apiRepository.getTemplates(deptId, layoutId, 1, 50)
        { tempList ->
            currentTemplatesList.clear()
            tempList?.let { currentTemplatesList.addAll(it) }
            dispatcherGroup.leave()
        }
    }

    /**
     * Calendar months count from 0, so the platform's 1-based month is lowered by one: (Y, 12, 1)
     * gives "01-12-Y". The date is formatted with the app locale.
     */
    private fun formatDateFromPlatform(year: Int, month: Int, date: Int): String {
        val formatter = SimpleDateFormat("dd-MM-yyyy", deskCommonUtil.locale)
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month - 1
        cal[Calendar.DATE] = date
        return formatter.format(cal.time)
    }

    /**
     * Only the time of day is used: (14, 5) gives "14:05" with the 24 hour setting and "02:05 PM"
     * otherwise, in an English locale.
     */
    private fun formatTimeFromPlatform(hourOfDay: Int, minutes: Int): String {
        var formatMedium = SimpleDateFormat("hh:mm a")
        if (DateFormat.is24HourFormat(context)) {
            formatMedium = SimpleDateFormat("HH:mm")
        }
        val date = Date()
        date.hours = hourOfDay
        date.minutes = minutes
        return formatMedium.format(date)
    }

    /**
     * One result per condition, in the conditions' order, as ticketUtil.isPatternSatisfied expects
     * for the rule's pattern.
     */
    private fun getConditionResultListForValidationRule(conditionResponseList: ArrayList<ValidationRuleCondition>): ArrayList<Int> {

        val conditionResultList: ArrayList<Int> = arrayListOf()
        for (conditionResponse in conditionResponseList) {
            conditionResultList.add(validationUtil.evaluateCondition(conditionResponse.value,
                    conditionResponse.fieldName, conditionResponse.condition, propertyMap))
        }

        return conditionResultList
    }

    /**
     * Flattens template JSON into pre-fill entries, all marked editable. A nested object is walked
     * first and then added itself under its key. Strings and numbers are added as text, and JSON
     * nulls add nothing. Keys email, contactId, accountId and secondaryContacts are skipped in any
     * letter case. For example, {"subject":"S","cf":{"cf_a":"1"}} gives subject, then cf_a, then
     * cf.
     */
    private fun getPreFillTicketFiledsListForTemplate(jsonObject: JsonObject?, resultArr: ArrayList<PreFillTicketField>): ArrayList<PreFillTicketField> {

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

    /**
     * Starting value for a date picker: the row's "dd-MM-yyyy" value, or the current time when the
     * value is null or does not parse.
     */
    private fun getRawDataForDate(date: String?): Calendar {
        val selectedCalendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        date?.let {
            try {
                selectedCalendar.timeInMillis = sdf.parse(it)?.time!!
            } catch (e: Exception) {

            }
        }
        return selectedCalendar
    }

    /**
     * Parses with the same time pattern that formatTimeFromPlatform writes, chosen by the 24 hour
     * setting; a null or unparsable value gives the current time.
     */
    private fun getRawDataForDateTime(dateTime: String?): Calendar {
        val selectedCalendar = Calendar.getInstance()
        var sdf = SimpleDateFormat("dd-MM-yyyy hh:mm a")
        if (DateFormat.is24HourFormat(context)) {
            sdf = SimpleDateFormat("dd-MM-yyyy HH:mm")
        }

        dateTime?.let {
            try {
                selectedCalendar.timeInMillis = sdf.parse(it)?.time!!
            } catch (e: Exception) {

            }
        }

        return selectedCalendar
    }

    /**
     * Converts a pre-fill value to text, through the evaluator for DateTime or Date; DateTime wins
     * if both flags are set.
     */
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

    /**
     * Plain puts, so calling this on every initialize leaves the same four entries.
     */
    private fun intHTMLParse() {
        htmlConversionKeys["\""] = "&quot;";
        htmlConversionKeys["'"] = "&#39;";
        htmlConversionKeys["<"] = "&lt;";
        htmlConversionKeys[">"] = "&gt;";
    }

    /**
     * Decides whether a field gets a row. In edit mode subject, description and accountId never
     * do, but their ticket values go into propertyMap. Otherwise custom fields always get a row,
     * and system fields get one only when listed in allowedFields.
     */
    private fun isAllowedField(field: TicketField): Boolean {

        if (isTicketEdit && editTicketFields.contains(field.apiName)) {
            val value = TicketBinderUtil.getInstance(context).getTicketPropValueFromTicketResponse(field.apiName, ticketDetails)
            propertyMap[field.apiName] = FilterOption(field, value,  null, false)
            return false
        }

        return field.isCustomField || allowedFields.contains(field.apiName)
    }

    /**
     * Index of the first host pre-fill entry for the api name, or -1. For contactId, an entry
     * named contactName also matches; the overload that takes a list looks only for contactName.
     */
    private fun isAvailableInPreFillTicketFields(fieldApiName: String): Int {
        if (preFillTicketFieldsList != null) {
            for ((idx, prefillField) in preFillTicketFieldsList!!.withIndex()) {
                if (prefillField.fieldApiName == fieldApiName || (fieldApiName.equals("contactId", ignoreCase = true) &&
                                        "contactName" == prefillField.fieldApiName)) {
                    return idx
                }
            }
        }
        return -1
    }

    /**
     * checks the data and if successfull send it further
     */
    private fun checkAndSend(){
        // Builds the request map from the rows and checks each row. Every failed check marks its
        // row with an error, and only the first failing row is kept for scrolling, so all errors
        // show at once.
        var itr: MutableMap.MutableEntry<String, ZPlatformContentPatternData>?
        val contentMap = HashMap<String,Any?>()
        val customFiledMap = JsonObject()
        // Department and layout are sent only for a new ticket.
        if(!isTicketEdit) {
            contentMap["departmentId"] = deptId
            contentMap["layoutId"] = layoutId
        }
        var isSuccess = true
        var invalidFilterOption: FilterOption? = null
        entries@ for (mutableEntry in patternDataMap.entries) {
            itr = mutableEntry
            // Section headers carry no field, and the Template row only picks pre-fill values, so
            // neither is sent.
            if(itr.value.data !is FilterOption) continue@entries
            val filterOption = itr.value.data as FilterOption
            if(filterOption?.field?.apiName == null){
                continue@entries
            }
            val field = filterOption.field

            if (field != null && field.apiName != null && field.apiName != "template") {
                // Hidden and read-only rows are neither checked nor sent.
                if (!filterOption.isHidden && !filterOption.isReadOnly) {

                    if (filterOption.value == null) {
                        filterOption.value = ""
                    }
                    // A description longer than its max length fails, when that max length is
                    // above 0.
                    if(field.apiName == "description" && field.maxLength > 0 && filterOption.value?.length!! > field.maxLength){
                        if(invalidFilterOption == null){
                            invalidFilterOption = filterOption
                        }
                        enableDisableError(
                            field.apiName,
                            deskCommonUtil.getString(
                                context, R.string.DeskPortal_Errormsg_field_invalid, field.displayLabel
                            ),
                            false
                        )
                        isSuccess = false
                    }

                    // Normalises values before the checks below: the "-None-" placeholder becomes
                    // empty, and dates are converted by the evaluator into the form that the
                    // format checks test.
                    when (field.type) {
                        "Multiselect" -> {
                            if (filterOption.value == "-None-") filterOption.value = ""
                        }
                        "Picklist" -> {
                            if (filterOption.value == "-None-") filterOption.value = ""
                        }
                        "Date" -> {
                            filterOption.value = validationUtil.validateDate(filterOption.value!!)
                        }
                        "DateTime" -> {
                            filterOption.value = validationUtil.validateDateTime(filterOption.value!!)
                        }
                        "Boolean" -> {
                            // A mandatory Boolean must be "true"; "false" counts as empty.
                            if(field.isMandatory) {
                                if (filterOption.value == null || !filterOption.value.toBoolean()) {
                                    enableDisableError(
                                        field.apiName,
                                        deskCommonUtil.getString(
                                            context,
                                            R.string.DeskPortal_Errormsg_custom_filed_empty,
                                            field.displayLabel
                                        ),
                                        false
                                    )
                                    if (invalidFilterOption == null) {
                                        invalidFilterOption = filterOption
                                    }
                                    isSuccess = false
                                }
                            }
                        }
                    }

                    // Also applies to fields made required by override; whitespace alone counts as
                    // empty.
                    if ((field.isMandatory || filterOption.isRequiredOverride) && (filterOption.value == null || filterOption.value!!.trim()
                            .isEmpty())
                    ) {
                        enableDisableError(
                            field.apiName,
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Errormsg_custom_filed_empty,
                                field.displayLabel
                            ),
                            false
                        )

                        if(invalidFilterOption == null){
                            invalidFilterOption = filterOption
                        }
                        isSuccess = false
                    }

                    // Format checks apply only to non-blank values. Percent accepts "12", "12.5"
                    // and "12.5%". Decimal and Currency with 2 places accept "3.14" and reject
                    // "3.141", and with 0 places accept digits only. Date and DateTime test the
                    // converted values, DateTime in the "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" form.
                    var invalid = false
                    if (!filterOption?.value.isNullOrBlank()) {
                        when (field.type) {
                            "Phone" -> {
                                invalid = !Patterns.PHONE.matcher(filterOption.value!!).matches()
                            }
                            "Number" -> {
                                invalid = !TextUtils.isDigitsOnly(filterOption.value!!)
                            }
                            "Percent" -> {
                                invalid = !Regex("""^\d+(\.\d+)?(%)?$""").matches(filterOption.value!!)
                            }
                            "Decimal" , "Currency" -> {
                                val decimalPlaces = field.decimalPlaces
                                invalid = !Regex(if (decimalPlaces > 0) """^\d+(\.\d{1,${decimalPlaces}})?$""" else """^\d+$""").matches(filterOption.value!!)
                            }
                            "Url" -> {
                                invalid = !Patterns.WEB_URL.matcher(filterOption.value!!).matches()
                            }
                            "Email" -> {
                                invalid = !Patterns.EMAIL_ADDRESS.matcher(filterOption.value!!).matches()
                            }
                            "Date" -> {
                                val format = SimpleDateFormat("dd-MM-yyyy")
                                invalid = try {
                                    format.parse(filterOption.value)
                                    false
                                } catch (e: ParseException) {
                                    true
                                }
                            }
                            "DateTime" -> {
                                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                invalid = try {
                                    format.parse(filterOption.value)
                                    false
                                } catch (e: ParseException) {
                                    true
                                }
                            }
                        }
                        if (invalid) {
                            if(invalidFilterOption == null){
                                invalidFilterOption = filterOption
                            }
                            enableDisableError(
                                field.apiName,
                                deskCommonUtil.getString(
                                    context,
                                    R.string.DeskPortal_Errormsg_field_invalid,
                                    field.displayLabel
                                ),
                                false
                            )
                            isSuccess = false
                        }
                    }

                    // Invalid values are still collected; only isSuccess stops the send.
                    if (field.isCustomField) {
                        customFiledMap.addProperty(field.apiName, filterOption.value!!)
                    } else {
                        contentMap[field.apiName!!] = filterOption.value!!
                    }
                }
            }
        }

        // The chosen ids replace the names collected from the productId and accountId rows.
        if(currentProductId != null){
            contentMap["productId"] = currentProductId!!
        }

        if(currentAccountId != null){
            contentMap["accountId"] = currentAccountId!!
        }
        // Hidden pre-filled fields of a new ticket are sent with their pre-fill values, converted
        // for Date and DateTime, taken from ticketUtil's entries for this department and layout.
        if(!isTicketEdit && hiddenFieldsToCheckForPreFill.isNotEmpty()){
            val deptLayoutPreFillTicketFields = ticketUtil.preFillTicketFieldMap[deptId]
            if (deptLayoutPreFillTicketFields != null) {
                if (deptLayoutPreFillTicketFields.containsKey(layoutId)) {
                    val preFillTicketFields = deptLayoutPreFillTicketFields[layoutId]
                    if (preFillTicketFields != null) {
                        for (ticketField in hiddenFieldsToCheckForPreFill) {
                            val apiName = ticketField.apiName
                            val idx =
                                isAvailableInPreFillTicketFields(preFillTicketFields, apiName)
                            if (idx != -1) {
                                val value = getValueOfTicketFieldValue(
                                    fieldValue = preFillTicketFields[idx].fieldValue,
                                    isDateTime = "DateTime".equals(
                                        ticketField.type, true
                                    ),
                                    isDate = "Date".equals(ticketField.type, true)
                                )

                                if (ticketField.isCustomField) {
                                    customFiledMap.addProperty(
                                        ticketField.apiName,
                                        value
                                    )
                                } else {
                                    contentMap[apiName] = value
                                }
                            }
                        }
                    }
                }
            }
        }
        if(customFiledMap.size() > 0){
            contentMap["cf"] = customFiledMap
        }
        // Scrolls to the first failing row; a null or unknown name has index -1 and does not
        // scroll.
        if (patternDataMap.keys.indexOf(invalidFilterOption?.field?.apiName) != -1) {
            uiHandler?.scrollToPosition(patternDataMap.keys.indexOf(invalidFilterOption?.field?.apiName),true)
        }

        if(isSuccess){
            // res tells whether any validation rule failed, and error tells whether failures were
            // found with no inline error to show; sending goes on only when no rule failed.
            isValidationRuleAppliedNew(patternDataMap){ res, error, filterOption ->
                if (!res) {
                    isdataloading = true
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    showLoader()
                    // The signed-in contact is sent under contactName rather than contactId.
                    if(contentMap["contactId"]!=null){
                        contentMap["contactName"] = contentMap["contactId"]!!
                        contentMap.remove("contactId")
                    }

                    // Pending attachment deletions run first, and then the server ids of the
                    // uploaded attachments go under "uploads".
                    toDelete.forEach {
                        deleteAttachments(it)
                    }
                    val uploads: MutableList<Any?> = mutableListOf()
                    uploadedAttachment.forEach {
                        uploads.add(it.value.responseId)
                    }
                    if (uploads.isNotEmpty()) {
                        contentMap["uploads"] = uploads
                    }
                    var chipContact = emptyList<Any>()
                    if (chipListBinder.contacts.isNotEmpty()) {
                        chipContact = chipListBinder.contacts.map { it.id }

                    }
                    // Signed-in users always send secondaryContacts, as an empty list when no
                    // chips remain.
                    if (prefUtil.isUserSignedIn()) {
                        contentMap["secondaryContacts"] = chipContact
                    }
                    checkAndPopulateExtraInfoForTNAppTickets(customFiledMap, contentMap)

                    val onSuccess = AddEditTicketSuccessLambda(this)
                    val onFailure = AddEditTicketFailureLambda(this)
                    checkForDescriptionExtraClass(contentMap, onSuccess, onFailure)
                }
                // A toast covers failures that could not be shown on a visible row.
                if (error) {
                    uiHandler?.showToast(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Toastmsg_addTicket_validation_failure
                        )
                    )
                }
                // Scrolls to the row that showed a validation error.
                if (patternDataMap.keys.indexOf(filterOption?.field?.apiName) != -1) {
                    uiHandler?.scrollToPosition(patternDataMap.keys.indexOf(filterOption?.field?.apiName),true)
                }
            }
        }
    }


    /**
     * Hides each section header whose following rows, up to the next header, all have isHidden or
     * isHiddenByLayoutRule set; a header with no rows at all is hidden too. For example, header S,
     * hidden rows a and b, then header T hides S. Headers are only hidden here and never shown
     * again.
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
     * Shows the validation alert on a visible row and returns true. A row without a field, or a
     * hidden row, returns false, and the caller counts that as a failure with no inline error.
     */
    private fun checkVisibilityAndEnableError(ticketProperty: FilterOption?, errorMsg: String): Boolean {
        val ticketField = ticketProperty?.ticketField ?: return false
        if (ticketProperty.isHiddenByLayoutRule || ticketProperty.isHidden) return false
        enableDisableError(ticketField.apiName, errorMsg, false)
        return true
    }

    /**
     * Gives a field that has just become visible its starting value. In edit mode that is the
     * ticket's stored value. Otherwise it is the host pre-fill value: a list's text form, a
     * string, or else the field default. Picklist and Multiselect rows keep a value already
     * chosen, and DateTime values are parsed from the server form. The row is then disabled when
     * the pre-fill entry is not editable.
     */
    private fun checkLayoutTypeAndResetValues(key: String, ticketProp: FilterOption?, isFromLayoutRule: Boolean) {
        ticketProp ?: return
        val ticketField = ticketProp.ticketField
        var defValue = ""
        var isFieldEditable = true
        if(isTicketEdit) {
            defValue = getFieldVal(ticketProp, key) ?: ""
        }
        else {
            val isCustomIndex = isAvailableInPreFillTicketFields(ticketField!!.apiName)
            val customField = if (isCustomIndex != -1) preFillTicketFieldsList!![isCustomIndex] else null
            isFieldEditable = customField?.isEditable ?: true
            defValue = (customField?.fieldValue as? List<*>)?.toString()
                ?: (customField?.fieldValue as? String ?: ticketField.defaultValue) ?: ""
            when(ticketField.type) {
                "Multiselect", "Picklist" -> {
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
        // fromValueChange is false, so the row is redrawn with the reset value.
        changeValueOfTicketProp(key, defValue, false, isFromLayoutRule)
        patternDataMap[key]?.let { checkAndDisableField(isFieldEditable, it) }
    }

    /**
     * Applies a chosen template. Its details are fetched, flattened and passed to preFillValues
     * with reset true, so fields the template leaves out fall back to host pre-fill or default
     * values. The loader stays up until either callback runs.
     */
    private fun fetchTemplateAndFillFields(templateId: String) {
        showLoader()
        ZDPortalTicketsAPI.getTemplateDetails(TemplateDetailsCallbackHandler(apiRepository, { templateDetail: JsonObject ->
            val preFillTicketFiledValues = getPreFillTicketFiledsListForTemplate(templateDetail, arrayListOf())
            prevTempId = templateId
            preFillValues(preFillTicketFiledValues, true)
            hideLoader()
        }, { _: ZDPortalException ->
            hideLoader()
        }), templateId, null)
    }

    /**
     * Uses the repository's cached rules for this department and layout when they exist, calling
     * the local callback at once. Otherwise the API is asked, with ValidationRulesCacheCallback
     * holding the local callback. That local callback is what leaves the group.
     */
    private fun fetchValidationRulesList(group : ASAPDispatcherGroup) {
        group.enter()
        fun callback(validationRules : ArrayList<ValidationRule>?) {
            currentValidationRules.clear()
            validationRules?.let(currentValidationRules::addAll)
            group.leave()
        }
        val validationRuleResultList = apiRepository.validationRulesMap[deptId]?.get(layoutId)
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

    /**
     * Value of a field in the edited ticket. Custom fields come from the ticket's customFields by
     * api name, and other fields come through TicketBinderUtil. Reading productId also records the
     * ticket's product id, so sending keeps it. Date and DateTime values are converted from the
     * server form, and null stays null.
     */
    private fun getFieldVal(currentProperty: FilterOption?, fieldApi: String): String? {
        var ticketFieldStr: String? = null
        if (currentProperty?.ticketField?.isCustomField == true) {
            ticketFieldStr = ticketDetails?.customFields?.get(currentProperty.ticketField?.apiName)
        } else {
            if ("productId" == fieldApi) {
                currentProductId = ticketDetails?.productId
            }
            ticketFieldStr =
                TicketBinderUtil.getInstance(context).getTicketPropValueFromTicketResponse(fieldApi, ticketDetails)
        }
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

    /**
     * Applies the mapping of the row's current value. Each dependent field it names gets its
     * allowed values restricted and is set to the first of them. Dependents it does not name, or
     * all dependents when the value has no mapping, are reset to their defaults. For value "X"
     * mapping {f1:["a","b"]}, f1 offers a and b and is set to "a". Each value set this way runs
     * the mapping again for its own dependents.
     */
    private fun handleDependencyMapping(ticketProperty: FilterOption, isFromLayoutRule: Boolean) {
        val ticketField = ticketProperty.ticketField ?: return
        var isPropertyReset = false
        val filterKey = ticketField.dependancyMappingResponseMap.get(ticketProperty.value)
        if(filterKey != null) {
            val depenedtPropKeys = ArrayList<String>()
            for(dKey in filterKey.keys) {
                (patternDataMap.get(fieldIdNameMap.get(dKey))?.data as? FilterOption)?.let { depenedtPropertyData ->
                    depenedtPropertyData.allowedValues = filterKey.get(dKey)
                    if(depenedtPropertyData.allowedValues?.isNotEmpty() == true) {
                        changeValueOfTicketProp(fieldIdNameMap.get(dKey)!!, depenedtPropertyData.allowedValues!![0], false, isFromLayoutRule)
                    }
                }
                depenedtPropKeys.add(dKey)
            }
            for (k in ticketProperty.dependentFieldIds) {
                if (!depenedtPropKeys.contains(k)) {
                    resetDependentItems(k, isFromLayoutRule)
                }
            }
            isPropertyReset = true
        }
        if(!isPropertyReset) {
            for (k in ticketProperty.dependentFieldIds) {
                resetDependentItems(k, isFromLayoutRule)
            }
        }
    }

    /**
     * Applies only to a new ticket whose department and layout have a visible field list. Fields
     * left out of that list are hidden, except mandatory fields without a pre-fill value, which
     * stay shown with a log message.
     */
    private fun isHiddenField(field: TicketField): Boolean {
        val depIdLayoutIds = ticketUtil.visibleFieldsMap[deptId]
        var isHidden = false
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

    /**
     * Runs every validation rule against a copy of the rows, so the signed-in email and contact
     * entries added for the rules never become rows. A satisfied pattern means the rule fails.
     * finalResult1 stays -1 with no failure. It becomes 0, for good, once a failure shows an
     * inline error, and it is 1 when failures exist but none showed one. A rule whose field has no
     * entry counts as a failure without an error. The first shown error ends that rule's remaining
     * conditions.
     */
    private fun isValidationRuleAppliedNew(givenInput: HashMap<String, ZPlatformContentPatternData>, onValidationRuleCompleted: (errorEnabled: Boolean, finalResult: Boolean, fieldContentPatternData: FilterOption?) -> Unit) {
        val cloneHashMap = HashMap<String, ZPlatformContentPatternData>().apply { putAll(givenInput) }
        val isLoggedIn = prefUtil.isUserSignedIn
        if(isLoggedIn) {
            cloneHashMap["email"] = ZPlatformContentPatternData("email", FilterOption(TicketField().apply { apiName = "email"; type = "Email" }, prefUtil.getCurrentUserEmailID(), null, false).apply { isHidden = true }, "Email")
            cloneHashMap["contactId"] = ZPlatformContentPatternData("contactId", FilterOption(TicketField().apply { apiName = "contactId"; type = "LookUp" }, prefUtil.getCurrentUserName(), null, false).apply { isHidden = true }, "LookUp")
        }
        var errorEnabledData: FilterOption? = null
        var finalResult1 = -1
        var isValidationFailed = false
        for (rule in currentValidationRules) {
            val fieldConditions = rule.fieldConditions ?: continue
            for (condition in fieldConditions) {
                val conditionResultList: ArrayList<Int> = condition.conditions?.run { getConditionResultListForValidationRule(this) } ?: run { arrayListOf() }
                val validationResult: Boolean = ticketUtil.isPatternSatisfied(condition.pattern, conditionResultList)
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
                        break
                    }
                    continue
                }
                if(!isValidationFailed) {
                    isValidationFailed = validationResult
                }
                if(finalResult1 != 0 && validationResult) {
                    finalResult1 = 1
                }
            }
        }
        val validationFailed = finalResult1 == 1
        onValidationRuleCompleted(isValidationFailed, validationFailed, errorEnabledData)
    }

    /**
     * Edit mode: loads every field row from the ticket. fromValueChange false redraws each row,
     * and each value that changes re-runs dependencies and rules.
     */
    private fun preFillTheExistingTicketValues() {
        for ((key, value) in patternDataMap) {
            val ticketProp = (value.data as? FilterOption) ?: continue
            val ticketPropfieldId = ticketProp.ticketField?.apiName ?: continue
            var defValue: Any? = getFieldVal(ticketProp, ticketPropfieldId)
            changeValueOfTicketProp(ticketPropfieldId, defValue, false, false)
        }
    }


    /**
     * With reset false, only rows that have an entry in the given list change. With reset true,
     * every editable, visible row except Template changes. It takes the given entry, else the host
     * pre-fill entry, else null, which the setter turns into the default (LookUp rows keep their
     * value). Date values are converted only when they come from the given list with reset true;
     * DateTime values always are. A non-editable entry disables the row.
     */
    private fun preFillValues(
        preFillTicketFiledValues: List<PreFillTicketField>, reset: Boolean
    ) {
        patternDataMap.forEach {
            val ticketProperty = it.value
            val ticketFilter = ticketProperty.getData() as? FilterOption?
            val ticketField = ticketFilter?.ticketField ?: return@forEach

            val fieldApiName = ticketField.apiName ?: return@forEach

            val preFillTicketFiledValueIndex = isAvailableInPreFillTicketFields(preFillTicketFiledValues, fieldApiName)
            val initialTicketPropValueIndex = if(reset) isAvailableInPreFillTicketFields(fieldApiName) else -1

            if ((reset || preFillTicketFiledValueIndex != -1).not() || ticketFilter.isReadOnly || ticketFilter.isHidden || fieldApiName == "template") return@forEach

            var value: Any? = null
            var isEditable = true
            when {
                preFillTicketFiledValueIndex != -1 -> {
                    value = preFillTicketFiledValues[preFillTicketFiledValueIndex].fieldValue
                    isEditable = preFillTicketFiledValues[preFillTicketFiledValueIndex].isEditable
                }
                initialTicketPropValueIndex != -1 -> {
                    value = preFillTicketFieldsList?.get(initialTicketPropValueIndex)?.fieldValue
                }
            }

            when (ticketField.getType()) {
                "Date" -> {
                    val dateValue = value as? String
                    if (dateValue != null) {
                        if (preFillTicketFiledValueIndex != -1 && reset) {
                            value = ticketUtil.parseServerDate(dateValue)
                        }
                    }
                }
                "DateTime" -> {
                    val dateTimeValue = value as? String
                    if (dateTimeValue != null) {
                        value = ticketUtil.parseServerDateTime(context, dateTimeValue)
                    }
                }
            }
            changeValueOfTicketProp(fieldApiName, value, fromValueChange = false, isFromLayoutRule = false)
            checkAndDisableField(isEditable, it.value)
        }
    }

    /**
     * Clears the dependent row's selection and gives it its default value; an unknown id or row is
     * ignored.
     */
    private fun resetDependentItems(fieldId : String?, isFromLayoutRule : Boolean) {
        val fieldName = fieldIdNameMap[fieldId] ?: return
        val field = patternDataMap.get(fieldName)?.getData() as? FilterOption ?: return
        val fieldDetails = field.ticketField ?: return
        field.selectedItemsPosition = null
        changeValueOfTicketProp(fieldName, fieldDetails.getDefaultValue(), fromValueChange = false, isFromLayoutRule = isFromLayoutRule)
    }

    /**
     * In edit mode the loaded ticket is updated, and a null error is turned into code 104 "No
     * data". Otherwise signed-in users create a ticket and guests create a guest ticket.
     */
    fun triggerSendAPI(map:HashMap<String,Any?>, onSuccess : (Ticket) -> Unit, onFail : (ZDPortalException) -> Unit) {
        if(isTicketEdit) {
            apiRepository.updateTicket(ticketDetails?.getId(), map, onSuccess) { onFail(it ?: ZDPortalException(104, "No data")) }
        } else {
            if(prefUtil.isUserSignedIn()) {
                ZDPortalTicketsAPI.createTicket(CreateTicketCallbackHandler(onSuccess, onFail), map, null)
            } else {
                ZDPortalTicketsAPI.createGuestTicket(CreateGuestTicketCallbackHandler(onSuccess, onFail), map, null)
            }
        }
    }

    /**
     * Result map for one condition. "validationFailed" is false when the row, field or action is
     * missing, and otherwise holds the condition result. "errorEnabled" is set only on failure,
     * and it is true when the alert could be shown. Any old error on the row is cleared first.
     */
    private fun validateAndEnableError(ticketFieldContentData : ZPlatformContentPatternData?, finalResult : Boolean, validationAction : ValidationRuleAction?) : HashMap<String,Boolean> {
        val hashmap = hashMapOf<String,Boolean>()

        val ticketFilter = ticketFieldContentData?.getData() as? FilterOption ?: return hashmap.apply { this.put("validationFailed", false) }
        val ticketField =  ticketFilter.ticketField ?: return hashmap.apply { this.put("validationFailed", false) }
        if(validationAction == null) {
            return hashmap.apply { this.put("validationFailed", false) }
        }

        val fieldApiName = ticketField.apiName
        if (fieldApiName != null) {
            enableDisableError(fieldApiName, null, true)
        }
        hashmap.put("validationFailed", finalResult)
        if(finalResult) {
            val errorMsg = validationAction.getAlert()
            val status = checkVisibilityAndEnableError(ticketFilter, errorMsg)
            hashmap.put("errorEnabled", status)
        }
        return hashmap
    }

    /**
     * Fills a row's views by key. Warning views are recorded by api name in errorViewMap and
     * errorViewHolderMap, where the error calls find them. The mandatory label shows for fields
     * that are mandatory by definition or by rule.
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val ticketFilter = data.getData() as? FilterOption?
        val ticketField = ticketFilter?.ticketField
        val sectionName = ticketFilter?.sectionName
        // null for a max length of 0 or less, so no character limit is set on the view.
        val maxLength = ticketField?.maxLength?.takeIf { it > 0 }
        items.forEach { ticketProperty ->
            TicketBinderUtil.getInstance(context).renderTicketField(ticketProperty, ticketFilter)
            when (ticketProperty.key) {
                "zpsection" -> {
                    ticketProperty.setData(TicketBinderUtil.getInstance(context).checkAndTranslateSectionName(sectionName))
                }
                "zpediticon" -> {
                    ticketField?.getType()?.apply {
                        when (this) {
                            "Picklist" -> {
                                ticketProperty.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_down_arrow))
                            }
                            "Date" -> {
                                ticketProperty.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_date_field))
                            }
                            "DateTime" -> {
                                ticketProperty.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_date_field))
                            }
                            "Multiselect" -> {
                                ticketProperty.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_down_arrow))
                            }
                            "LookUp" -> {
                                ticketProperty.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_down_arrow))
                            }
                        }
                    }
                    ticketProperty.setHide(data.getPatternKey() == "DisableHolder" || data.getPatternKey() == "DisableChipHolder")
                }
                "zpwarning" -> {
                    ticketField?.let { errorViewMap[it.apiName] = ticketProperty }
                }
                "warningHolder" -> {
                    ticketField?.let { errorViewHolderMap[it.apiName] = ticketProperty }
                }
                "zpmandatorylabel" -> {
                    ticketProperty.setHide(ticketField != null && !ticketField.isMandatory() && ticketFilter != null && !ticketFilter.isMandatoryByRule)
                    ticketProperty.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_madatory))
                }
                "ccLabel" -> {
                    ticketProperty.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_ccs))
                }
                "zpeditfield" -> {
                    ticketProperty.maxCharacter = maxLength
                    when (data.getPatternKey()) {
                        "Picklist" -> {
                            // Nested pick list values are stored as "::" paths, and only the last
                            // part is shown, so "A::B::C" shows "C".
                            if (ticketField != null && ticketField.isNested()) {
                                val itemsList = TicketBinderUtil.getInstance(context).removeEmptyStrings((ticketFilter?.value ?: "").split("::"))
                                if (itemsList.isNotEmpty()) {
                                    ticketProperty.setData(itemsList.last().trim())
                                }
                            } else {
                                ticketProperty.setData(ticketFilter?.value)
                            }
                        }
                        "DisableSwitchHolder", "Boolean" -> {
                            // The switch follows the current value ("true" in any case is on); the
                            // default decides only when no value is set.
                            ticketProperty.setData(rawData = ticketFilter?.value?.toBoolean() ?: (ticketField?.getDefaultValue()?.toBoolean() == true))
                        }
                        "Date" -> {
                            ticketProperty.setData(ticketFilter?.value, rawData = getRawDataForDate(ticketFilter?.value))
                        }
                        "DateTime" -> {
                            ticketProperty.setData(ticketFilter?.value, rawData = getRawDataForDateTime(ticketFilter?.value))
                        }
                        "Textarea" -> {
                            ticketProperty.setData(ticketFilter?.value, rawData = false)
                        }
                        "Multiselect", "DisableChipHolder" -> {
                            // The bridge is created on first bind and reused after that. Its tags
                            // are replaced from the comma-joined value, so "a,b" gives [a, b] and
                            // an empty value gives none.
                            if (multiSelectValuesBridge.get(data.getUniqueId()) == null) {
                                multiSelectValuesBridge.put(
                                    data.getUniqueId(),
                                    MultiSelectListBridge(
                                        context,
                                        data.getUniqueId(),
                                        null,
                                        multiselectOnValuesChange
                                    )
                                )
                            }
                            ticketProperty.setListDataBridge(multiSelectValuesBridge.get(data.getUniqueId()))
                            multiSelectValuesBridge.get(data.getUniqueId())?.replaceTags(
                                if (TextUtils.isEmpty(ticketFilter?.value)) {
                                    arrayListOf()
                                } else {
                                    ticketFilter?.value?.split(",")
                                }
                            )
                        }
                        else -> {
                            ticketProperty.setData(ticketFilter?.value)
                        }
                    }

                    if (ticketField?.apiName == "secondaryContacts") {
                        ticketProperty.setListDataBridge(chipListBinder)
                    }

                    // The subject gets article suggestions only when the knowledge base is
                    // available.
                    if (ticketField?.apiName == "subject" && zdpCommonUtil.isKBAvailable()) {
                        ticketProperty.setListDataBridge(ArticleSearchBinder(context, deptId))
                    }

                    // The description row shares descWebViewHandler, whose content is replaced
                    // with the row's current value on each bind.
                    if ("description".equals(ticketField?.apiName, ignoreCase = true)) {
                        ticketProperty.setWebViewDataBridge(descWebViewHandler)
                        descWebViewHandler?.updateContent(
                            if (ticketFilter?.value.isNullOrEmpty()) {
                                ""
                            } else {
                                ticketFilter?.value!!
                            }
                        )
                    }
                }
            }
        }
        return items
    }

    /**
     * Reads the department and layout from the arguments. A ticketDetails JSON switches to edit
     * mode: department and layout are taken from that ticket, its CC contacts are loaded and
     * attachments are turned off. The finished flags default to true. The title is the add-ticket
     * string, or "#" followed by the ticket number. Pre-fill values are looked up by department,
     * then by layout.
     */
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler?,
        navigationHandler: ZPlatformOnNavigationHandler?
    ) {
        super.initialize(arguments, onSuccess, onFail, editListUIHandler, navigationHandler)
        // Saved state means the screen is being restored rather than opened fresh.
        isFromOrientationChange = uiHandler?.getSavedInstanceState() != null
        intHTMLParse()
        arguments?.let {
            if(it.getString("departmentId") != null) {
                deptId = it.getString("departmentId")!!
            }
            if(it.getString("layoutId") != null) {
                layoutId = it.getString("layoutId")!!
            }
            val ticketDetailStr = it.getString("ticketDetails")
            if(ticketDetailStr != null) {
                ticketDetails = gson.fromJson(ticketDetailStr, Ticket::class.java)
                deptId = ticketDetails?.departmentId.toString()
                layoutId = ticketDetails?.layoutId.toString()
                currentContacts.clear()
                val contactListJsonStr = it.getString("contactsData")
                contactListJsonStr?.let { str ->
                    val contactListType = gson.fromJson<List<ASAPContact>>(str, object : TypeToken<List<ASAPContact>>() {}.type)
                    currentContacts.addAll(contactListType)
                }
                hasAttachPerm = false
                isTicketEdit = true
            }
        }

        isDeptClosed = arguments?.getBoolean("isDeptFinished", true) ?: isDeptClosed
        isLayoutClosed = arguments?.getBoolean("isLayoutFinished", true) ?: isLayoutClosed
        // Subscribes so that the subject suggestion screen's result reaches onResultData under
        // "navigateToKBArticle".
        navHandler?.subscribeForResult("navigateToKBArticle")
        screenTitle = if(!isTicketEdit) deskCommonUtil.getString(
            context, R.string.DeskPortal_Dashboard_addticket_title
        ) else "#${ticketDetails?.ticketNumber}"
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        val layoutListMap = ticketUtil.preFillTicketFieldMap[deptId]
        preFillTicketFieldsList = layoutListMap?.let { layoutListMap[layoutId] }
        // The screen asks for the form's rows once the binder reports it is ready.
        onSuccess()
    }

    /**
     * "onCheckBoxLabel" flips a Boolean row: "true" in any letter case becomes "false", and
     * anything else, null included, becomes "true". Picker actions set fieldClicked before
     * navigation because getBundle reads it, and nested fields open the nested pick list screen.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "onCheckBoxLabel" -> {
                val currentData = patternDataMap[data?.uniqueId]?.data
                if (currentData is FilterOption) {
                    currentData.value?.toBoolean().run {
                        changeValueOfTicketProp(
                            data?.uniqueId,
                            if (this == true) "false" else "true",
                            false,
                            false
                        )
                    }
                }
            }
            "submitTicket" -> {
                checkAndSend()
            }
            "openMultiPickList", "openLookup", "openPickList" -> {
                val res = (data as? ZPlatformContentPatternData)?.data
                val customField = (res as? FilterOption)?.ticketField
                fieldClicked = customField?.apiName
                val field = customField
                if(field == null) {
                    return
                }
                val navigationBuilder = if(
                    field.isNested
                ) ZPlatformNavigationData().setNavigationKey("ticketNestedPickListScreen") else ZPlatformNavigationData()
                navHandler?.startNavigation(
                    navigationBuilder
                        .setRequestKey(actionKey)
                        .add().passData(getBundle(actionKey)).build()
                )
            }
        }
    }

    /**
     * Adds the clicked field's name, label and request key to the base bundle. Picker actions
     * return a separate bundle built from the row's allowed values (as restricted by dependency
     * mapping), else from the field's own values, with each value mapped to itself. Lookups, and
     * the account and template pickers, also get the selected id, the department and the layout.
     * The productId id is added only for "openLookup".
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        val field = (patternDataMap[fieldClicked]?.data as? FilterOption)?.ticketField
        bundle.putString("fieldApiName", field?.apiName)
        bundle.putString("reqKey", actionKey)
        bundle.putString("fieldLabel", field?.displayLabel)
        val optionValues = (patternDataMap[fieldClicked]?.data as? FilterOption)?.allowedValues ?: field?.allowedValues
        when(actionKey) {
            "duplicateTicketFound" -> {
                bundle.putString(
                    "alertMsg", deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Label_tn_app_nav_to_ticket_title
                    )
                )
                bundle.putString(
                    "alertTitle", deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Label_tn_app_nav_to_ticket
                    )
                )
                bundle.putString(
                    "alertPositiveButton", deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Label_tn_app_nav_to_ticket_btn
                    )
                )
                bundle.putString("currentAction", actionKey)
            }
            "zpUploadAttachment" -> {
                val uploadedFiles = uploadedAttachment.values.toTypedArray()
                bundle.putParcelableArrayList("existingAttachments", ArrayList(uploadedFiles.toList()))
                bundle.putString("currentAction", actionKey)
            }
            "zpRelatedArticleClicked" -> {
                bundle.putString("articleId", popupListBinderSelectedArticle?.id)
                bundle.putString("categoryName", screenTitle)
                bundle.putString("currentAction", actionKey)
            }
            "openMultiPickList", "openLookup", "openPickList" -> {
                val data1 = zdpCommonUtil.getBundleForPickList(LinkedHashMap(optionValues?.associateWith {
                    it
                }),
                    (field?.displayLabel) ?: screenTitle, (patternDataMap[fieldClicked]?.data as? FilterOption)?.value)
                data1.putString("reqKey", actionKey)
                data1.putString("fieldType", field?.type)
                data1.putBoolean("isNested", field?.isNested ?: false)
                if(actionKey == "openLookup" || fieldClicked == "accountId" || fieldClicked == "template") {
                    when (fieldClicked) {
                        "accountId" -> {
                            data1.putString("selectedId", currentAccountId)
                        }
                        "template" -> {
                            data1.putString("selectedId", currentTemplateId)
                        }
                        "productId" -> {
                            data1.putString("selectedId", currentProductId)
                        }
                    }
                    data1.putBoolean("isLookup", true)
                    data1.putString("deptId", deptId)
                    data1.putString("layoutId", layoutId)
                    data1.putString("fieldApiName", field?.apiName)

                }
                return data1
            }
            else -> {
                bundle.putString("currentAction", actionKey)
            }
        }
        return bundle
    }


    /**
     * On losing focus, a mandatory empty field shows the empty error and an Email field with a bad
     * address shows the invalid email error; otherwise the error is cleared. Gaining focus clears
     * the error.
     */
    override fun onFocusChange(recordId: String, fieldName: String, hasFocus: Boolean) {
        super.onFocusChange(recordId, fieldName, hasFocus)
        val filterOption = patternDataMap[recordId]?.data as? FilterOption
        val field = filterOption?.ticketField ?: return
        var isValRequired = true
        var errMsg = ""
        if (!hasFocus) {
            if (field.isMandatory && TextUtils.isEmpty(filterOption.value)) {
                isValRequired = false
                errMsg = deskCommonUtil.getString(
                    context,
                    R.string.DeskPortal_Errormsg_custom_filed_empty,
                    field.displayLabel
                )
            } else {
                if("email".equals(
                        field.type, true
                    ) && !TextUtils.isEmpty(filterOption.value)) {
                    if (validationUtil.run { !isEmail(filterOption.value) }) {
                        errMsg = deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Errormsg_invalid_email
                        )
                        isValRequired = false
                    }
                }
            }
        }
        enableDisableError(field.apiName, errMsg, isValRequired)
    }

    /**
     * On a fresh render, hidden pre-filled fields go into propertyMap. Every Picklist and
     * Multiselect then applies its dependency mapping so that dependents start restricted. The
     * layout rules run, and then ticket or host values are filled in, each change re-running the
     * rules. On restore from saved state, only the rules run again.
     */
    override fun onListRendered() {
        super.onListRendered()
        if(uiHandler?.getSavedInstanceState() == null) {
            if (hiddenFieldsToCheckForPreFill.isNotEmpty()) {
                preFillTicketFieldsList?.let { fields ->
                    hiddenFieldsToCheckForPreFill.forEach { field ->
                        isAvailableInPreFillTicketFields(field.apiName).takeIf { it != -1 }?.let {
                            fields[it].let { preFillValue ->
                                propertyMap[field.apiName] = FilterOption(
                                    field,
                                    getValueOfTicketFieldValue(
                                        preFillValue.fieldValue,
                                        "DateTime".equals(field.type, true),
                                        "Date".equals(field.type, true)
                                    ),
                                    null,
                                    false
                                )
                            }
                        }
                    }
                }
            }
            patternDataMap.keys.forEach {
                val filterData = patternDataMap[it]?.data as? FilterOption
                filterData?.ticketField?.let { field ->
                    when(field.type) {
                        "Picklist", "Multiselect" -> {
                            handleDependencyMapping(patternDataMap[it]?.data as FilterOption, false)
                        }
                    }
                }
            }
            checkAndApplyLayoutRules()
            if (isTicketEdit)
                preFillTheExistingTicketValues()
            else
                preFillValuesFromClient()
        } else {
            checkAndApplyLayoutRules()
        }
    }


    // Index of the pre-fill entry for the given api name (contactId is matched as contactName), or -1.
    private fun isAvailableInPreFillTicketFields(
        preFillTicketFields: List<PreFillTicketField>?,
        fieldApiName: String?
    ): Int {
        val matchedFields = preFillTicketFields?.filter {
            it.fieldApiName == (if ("contactId".equals(fieldApiName, true)) "contactName" else fieldApiName)
        }
        if (matchedFields == null || matchedFields.isEmpty()) {
            return -1
        }
        return preFillTicketFields?.indexOf(matchedFields.first()) ?: -1
    }

    /**
     * Opens the preview of the given ticket and passes on the department and layout finished
     * flags.
     */
    internal fun navigateToTicketDetails(res: Ticket) {
        navHandler?.let { navHandler ->
            val builder = ZPlatformNavigationData.Builder().add().passOn()
            val bundle = Bundle()
            bundle.putBoolean("isPreview", true)
            bundle.putString("ticketId", res.id)
            bundle.putString("ticketNumber", res.ticketNumber)
            bundle.putString("ticketChannel", res.channel)
            bundle.putBoolean("isDeptFinished", isDeptClosed)
            bundle.putBoolean("isLayoutFinished", isLayoutClosed)
            navHandler.startNavigation(
                builder.passData(bundle).setNavigationKey("ticketDetailPreviewScreen").build()
            )
        }
    }

    /**
     * Host pre-fill at first render, with reset false, so only fields named in the list change.
     */
    private fun preFillValuesFromClient() {
        preFillTicketFieldsList?.let { preFillTicketFieldsList ->
            preFillValues(preFillTicketFieldsList, false)
        }
    }

    override fun retryAction() {
        super.retryAction()
        uiHandler?.refresh()
    }

    override fun uploadToServer(
        callback: ZDPortalCallback.UploadAttachmentCallback,
        file: File?,
        params: HashMap<String, String>?
    ) {
        ZDPortalTicketsAPI.uploadAttachment(callback, file, params)
    }

    override fun deleteFromServer(
        callback: ZDPortalCallback.AttachmentDeleteCallback,
        fileId: String,
        params: HashMap<String, String>?
    ) {
        super.deleteFromServer(callback, fileId, params)
        ZDPortalTicketsAPI.deleteAttachment(callback, fileId, params)
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        for (item in items) {
            when (item.key) {
                "zpattachment" -> {
                    item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_attach))
                }
                "zpsend" -> {
                    item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_send))
                }
            }
        }
        return items
    }

    /**
     * Returns the built rows when patternDataMap already has them; otherwise starts a full load.
     */
    override fun getZPlatformEditListData(
        onSuccess: (data: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (error: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        if (patternDataMap.isNotEmpty()) {
            val cachedDataList = arrayListOf<ZPlatformContentPatternData>()
            cachedDataList.addAll(patternDataMap.values)
            onSuccess.invoke(cachedDataList)
            return
        } else {

            // The allowed field list depends on sign-in; a signed-in user's email and name go only
            // into propertyMap, for the rules.
            allowedFields = unauthenticatedFields

            if (prefUtil.isUserSignedIn()) {

                allowedFields = authenticatedFields

                val tempEmailField = TicketField()
                tempEmailField.apiName = "email"
                tempEmailField.id = "email"
                tempEmailField.type = "Email"
                val email = FilterOption(
                    tempEmailField,
                    prefUtil.getCurrentUserEmailID(), null, false
                )

                val tempContactField = TicketField()
                tempContactField.apiName = "contactId"
                tempContactField.id = "contactId"
                tempContactField.type = "LookUp"
                val contact = FilterOption(tempContactField, prefUtil.getCurrentUserName(), null, false)

                this.propertyMap["email"] = email
                this.propertyMap["contactId"] = contact
            }

            // Templates and accounts are fetched only for a new ticket.
            val dispatcherGrp = ASAPDispatcherGroup()

            fetchTicketFields(dispatcherGrp)

            if (!isTicketEdit)
                fetchTicketTemplates(dispatcherGrp)

            if (!isTicketEdit)
                fetchAccounts(dispatcherGrp)

            fetchProducts(dispatcherGrp)

            fetchLayoutRulesList(dispatcherGrp)

            fetchTicketForm(dispatcherGrp)

            fetchValidationRulesList(dispatcherGrp)

            // Cleared before the rows are rebuilt, because it is filled while they are being
            // built.
            hiddenFieldsToCheckForPreFill.clear()

            // Runs after every fetch has left the group. Rows are added in this order: CC,
            // Template, then each section header followed by its fields.
            dispatcherGrp.notify{

                if (!isTicketEdit) {
                    preFillTicketFieldsList?.let { preFillTicketFieldsList ->
                        ticketUtil.initPreFillValues(sectionsList, deptId, layoutId, preFillTicketFieldsList)
                    }
                }

                val data = arrayListOf<ZPlatformContentPatternData>()

                // The CC row uses the "ChipForEmail" pattern, and its id maps to its api name like
                // any other row.
                ccField?.let {field->

                    TicketBinderUtil.getInstance(context).updateTooltipForCC(field)

                    val tempTicketField = FilterOption(
                        field,
                        null, null, false
                    )

                    propertyMap.put(field.apiName, tempTicketField)
                    fieldIdNameMap[field.id] = field.apiName

                    val ccDataPattern = ZPlatformContentPatternData(
                        field.apiName,
                        tempTicketField,
                        "ChipForEmail"
                    )

                    patternDataMap.put(field.apiName, ccDataPattern)
                    data.add(ccDataPattern)
                }

                // A synthetic Picklist row for templates, with id and api name "template", added
                // only when templates exist; picking one pre-fills the form.
                if (currentTemplatesList.size > 0) {

                    val tempTicketField = TicketField()
                    tempTicketField.apiName = "template"
                    tempTicketField.id = "template"
                    tempTicketField.displayLabel =
                        deskCommonUtil.getString(context, R.string.DeskPortal_Label_ticket_template)
                    tempTicketField.type = "Picklist"


                    val ticketTemp = FilterOption(
                        tempTicketField,
                        null, null, false
                    )

                    val dataPattern = ZPlatformContentPatternData(
                        "template",
                        ticketTemp,
                        "Picklist"
                    )

                    propertyMap.put(tempTicketField.apiName, ticketTemp)
                    fieldIdNameMap[tempTicketField.id] = tempTicketField.apiName

                    patternDataMap.put(tempTicketField.apiName, dataPattern)

                    data.add(dataPattern)
                }


                sectionsList?.let { sections ->
                    sections.forEach { section ->

                        val sectionData = ZPlatformContentPatternData(
                            section.sectionName,
                            FilterOption(null, null, section.sectionName, true),
                            "SectionHolder"
                        )
                        patternDataMap[section.sectionName] = sectionData
                        data.add(sectionData)

                        // Rows without an id are dropped. Guests always get contactId; otherwise a
                        // field needs an api name and must pass isAllowedField. Allowed fields
                        // hidden by the visible field list are kept for pre-fill. A row is made
                        // for an allowed field, or for accountId when accounts exist, as long as
                        // it is neither read only nor hidden.
                        section.fields.forEach droppedForEach@{ processingField ->

                            var field = TicketBinderUtil.getInstance(context).checkAndGetTranslatedFieldValue(processingField)

                            if(field?.id == null){
                                return@droppedForEach
                            }

                            val allowField = if(!prefUtil.isUserSignedIn() && "contactId".equals(field.apiName, true))
                                true
                            else !TextUtils.isEmpty(field.apiName) && isAllowedField(field)

                            val hiddenField = isHiddenField(field)

                            if(hiddenField && allowField){
                                hiddenFieldsToCheckForPreFill.add(field)
                            }

                            if((allowField || (field.apiName == "accountId" && accountsList.isNotEmpty())) && !field.isReadOnly() && !hiddenField){
                                // Email is forced to be mandatory, the subject gets its own
                                // "Subject" pattern, and contactId is shown as plain Text.
                                if ("email".equals(field.apiName, true)) {
                                    field.isMandatory = true
                                } else if (field.apiName == "subject") {
                                    field.type = "Subject"
                                } else if("contactId".equals(field.apiName, true)){
                                    field.type = "Text"
                                }

                                val ticketField = FilterOption(
                                    field, field.defaultValue, section.sectionName, false
                                )

                                // Preselects the first PRIMARY account: its id goes into the
                                // request and its name into the row.
                                if(field.apiName == "accountId"){
                                    accountsList.filter { it.mappingType == "PRIMARY" }.firstOrNull()?.let { account ->
                                        currentAccountId = account.id
                                        ticketField.value = account.accountName
                                    }
                                }

                                // Registers the id for dependency lookups and records which fields
                                // this one drives, for handleDependencyMapping.
                                fieldIdNameMap[field.id] = field.apiName
                                checkAndFillDependencyFieldIds(ticketField)

                                val dataPattern = ZPlatformContentPatternData(
                                    field.apiName,
                                    ticketField,
                                    field.type,
                                    section.sectionName
                                )

                                propertyMap.put(field.apiName, ticketField)
                                patternDataMap.put(field.apiName, dataPattern)
                                data.add(dataPattern)
                            }
                        }
                    }
                    isDataLoaded = true
                    onSuccess.invoke(data)
                } ?: run {
                    // A failed sections request clears the rows, so the next call loads again
                    // instead of returning cached rows, and the stored error is reported.
                    patternDataMap.clear()
                    ZDPCommonUtil.getInstance(context).invokeOnFail(onFail, exception, false)
                    exception = null
                }
            }
        }
    }

    override fun needToShowAlert(): Boolean = isDataLoaded

    override fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) {
        super.onCheckedChange(recordId, fieldName, isChecked)
        // Stores the switch state as "true" or "false".
        changePropValAndApplyLR(recordId, isChecked.toString(), true)
    }

    internal fun setResultToBinders(needToClose: Boolean = false) {
        val result = Bundle()
        // The same needRefresh bundle goes to both listeners, so the widget and the caller both
        // refresh; My tickets hears of the new ticket through the drawer host that holds the form.
        result.putBoolean("needRefresh", true)
        navHandler?.setResult("ticketsWidgetRefresh", result)
        navHandler?.setParentResult("addTicketRes", result)

        // Closing returns to the department screen when isDeptClosed is false, else to the layout
        // screen when isLayoutClosed is false, else finishes the form with an empty result.
        if(needToClose){
            if (!isDeptClosed) {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.Builder().popUpTo("ticketDepartmentScreen")
                        .build()
                )
                return
            } else if (!isLayoutClosed) {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.Builder().popUpTo("ticketLayoutScreen")
                        .build()
                )
                return
            } else {
                val result = Bundle()
                setResultAndFinishForm(result)
            }
        }
    }

}
