package com.zoho.desk.asap.asap_tickets.databinders

import android.os.Bundle
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.utils.FilterOption
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.asap_tickets.utils.ValidationUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.ArrayList
import java.util.LinkedHashMap

class AddEditTicketBinder : ZDPortalEditListBinder() {
    internal val ticketUtil: RepositoryLocator = RepositoryLocator()

    private val propertyMap: LinkedHashMap<String, FilterOption> = LinkedHashMap()
    private val patternDataMap: LinkedHashMap<String, ZPlatformContentPatternData> = LinkedHashMap()

    internal var isTicketEdit = false

    private var deptId : String? = null
    private var layoutId : String? = null

    private var currentAccountId: String? = null
    private var currentProductId: String? = null
    private var currentTemplateId: String? = null
    private lateinit var popupListBinderSelectedArticle: KBArticle
    private val validationUtil: ValidationUtil = ValidationUtil()
    private var isDeptClosed = false
    private var isLayoutClosed = false

    private var ticketDetails: Ticket? = null

    private val hiddenFieldsToCheckForPreFill: ArrayList<TicketField> = ArrayList()

    private val currentContacts: ArrayList<ASAPContact> = ArrayList()
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, editListUIHandler, navigationHandler)
        // A non-null saved state means the screen is being recreated, for example after rotation,
        // rather than opened fresh.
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
                ticketDetails = getGson().fromJson(ticketDetailStr, Ticket::class.java)
                // In edit mode the department and layout come from the passed ticket and replace
                // any departmentId or layoutId arguments.
                deptId = ticketDetails?.departmentId.toString()
                layoutId = ticketDetails?.layoutId.toString()
                currentContacts.clear()
                val contactListJsonStr = it.getString("contactsData")
                contactListJsonStr?.let { str ->
                    val contactListType = getGson().fromJson<List<ASAPContact>>(str, object : TypeToken<List<ASAPContact>>() {}.type)
                    currentContacts.addAll(contactListType)
                }
                // Attachments cannot be added while editing an existing ticket.
                hasAttachPerm = false
                isTicketEdit = true
            }
        }

        // getBoolean returns true when the key is absent, so the current false value is kept only
        // when there are no arguments at all.
        isDeptClosed = arguments?.getBoolean("isDeptFinished", true) ?: isDeptClosed
        isLayoutClosed = arguments?.getBoolean("isLayoutFinished", true) ?: isLayoutClosed
        navHandler?.subscribeForResult("navigateToKBArticle")
        screenTitle = if(!isTicketEdit) deskCommonUtil.getString(
            context, R.string.DeskPortal_Dashboard_addticket_title
        ) else "#${ticketDetails?.ticketNumber}"
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        // Pre-fill values are looked up by department and then by layout, and stay null if either
        // is missing.
        val layoutListMap = ticketUtil.preFillFieldsMap[deptId]
        preFillTicketFieldsList = layoutListMap?.let { layoutListMap[layoutId] }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "onCheckBoxLabel" -> {
                val currentData = patternDataMap[data?.uniqueId]?.data
                if (currentData is FilterOption) {
                    // Only a value of "true" (any case) is switched to "false"; null or any other
                    // value is switched to "true".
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
                // fieldClicked is set before the null check because getBundle reads it to find the
                // field being opened.
                fieldClicked = customField?.apiName
                val field = customField
                if(field == null) {
                    return
                }
                // Nested fields open the nested pick list screen, and other fields use the default
                // destination.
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

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        // This relies on fieldClicked being set by doPerform before the pick list navigation
        // starts.
        val field = (patternDataMap[fieldClicked]?.data as? FilterOption)?.ticketField
        bundle.putString("fieldApiName", field?.apiName)
        bundle.putString("reqKey", actionKey)
        bundle.putString("fieldLabel", field?.displayLabel)
        // Values already on the FilterOption take priority over the field's full allowed values,
        // so a narrowed list is kept.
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
                val uploadedFiles = getUploadedAttachment().values.toTypedArray()
                bundle.putParcelableArrayList("existingAttachments", ArrayList(uploadedFiles.toList()))
                bundle.putString("currentAction", actionKey)
            }
            "zpRelatedArticleClicked" -> {
                // popupListBinderSelectedArticle is lateinit, so reading it before it is assigned
                // throws UninitializedPropertyAccessException.
                bundle.putString("articleId", popupListBinderSelectedArticle.id)
                bundle.putString("categoryName", screenTitle)
                bundle.putString("currentAction", actionKey)
            }
            "openMultiPickList", "openLookup", "openPickList" -> {
                // Each option maps to itself, so ["Low", "High"] becomes {Low=Low, High=High}, and
                // LinkedHashMap keeps the display order.
                val data1 = zdpCommonUtil.getBundleForPickList(LinkedHashMap(optionValues?.associateWith {
                    it
                }),
                    (field?.displayLabel) ?: screenTitle, (patternDataMap[fieldClicked]?.data as? FilterOption)?.value)
                data1.putString("reqKey", actionKey)
                data1.putString("fieldType", field?.type)
                data1.putBoolean("isNested", field?.isNested ?: false)
                // The productId branch is reached only for openLookup, because productId is not
                // part of the field-name checks.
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
                // A separate bundle is returned here, so keys put on the base bundle above are not
                // passed to the pick list.
                return data1
            }
            else -> {
                bundle.putString("currentAction", actionKey)
            }
        }
        return bundle
    }


    override fun onFocusChange(recordId: String, fieldName: String, hasFocus: Boolean) {
        super.onFocusChange(recordId, fieldName, hasFocus)
        val filterOption = patternDataMap[recordId]?.data as? FilterOption
        val field = filterOption?.ticketField ?: return
        var isValRequired = true
        var errMsg = ""
        // Validation runs only when focus is lost; gaining focus leaves errMsg empty and the flag
        // true, which clears any shown error.
        if (!hasFocus) {
            // An empty mandatory field is reported before any email format check.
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

    private var isFromOrientationChange = false
    private var preFillTicketFieldsList : List<PreFillTicketField>? = null


    private var fieldClicked : String? = null

    override fun onListRendered() {
        super.onListRendered()
        // Pre-filling and dependency mapping run only on the first render; a restored screen keeps
        // its own values and only re-applies layout rules.
        if(uiHandler?.getSavedInstanceState() == null) {
            // Hidden fields are not shown, so their pre-fill values are written straight into
            // propertyMap.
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
            // Picklist and Multiselect dependencies are resolved first so that layout rules and
            // pre-filled values see the dependent option lists.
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
            // Layout rules are applied before values are filled in, both when editing an existing
            // ticket and when values come from the client.
            checkAndApplyLayoutRules()
            if (isTicketEdit)
                preFillTheExistingTicketValues()
            else
                preFillValuesFromClient()
        } else {
            checkAndApplyLayoutRules()
        }
    }

}
