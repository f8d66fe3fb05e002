package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.utils.FilterOption
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.io.File

class AddEditTicketBinder : ZDPortalEditListBinder() {

    private lateinit var binderContext: Context
    private lateinit var deptId: String
    private var layoutId: String? = null
    internal var isTicketEdit = false
    private var currentAccountId: String? = null
    private lateinit var fieldIdNameMap: LinkedHashMap<String, String>
    private lateinit var patternDataMap: LinkedHashMap<String, ZPlatformContentPatternData>
    private lateinit var propertyMap: LinkedHashMap<String, FilterOption>
    private lateinit var unauthenticatedFields: ArrayList<String>
    private lateinit var authenticatedFields: ArrayList<String>
    private lateinit var allowedFields: ArrayList<String>
    private lateinit var ticketUtil: RepositoryLocator
    private var sectionsList: ArrayList<TicketSection>? = null
    private var exception: ZDPortalException? = null
    private lateinit var currentTemplatesList: ArrayList<TicketTemplate>
    private lateinit var accountsList: ArrayList<ASAPAccount>
    private var ccField: TicketField? = null
    private var isDataLoaded  = false
    private lateinit var hiddenFieldsToCheckForPreFill : ArrayList<TicketField>
    private var preFillTicketFieldsList: List<PreFillTicketField>? = null
    private var isDeptClosed = false
    private var isLayoutClosed = false

    // Index of the pre-fill entry for the given api name (contactId is matched as contactName), or -1.
    private fun isAvailableInPreFillTicketFields(
        preFillTicketFields: List<PreFillTicketField>?,
        fieldApiName: String?
    ): Int {
        // contactId is looked up as contactName in the pre-fill list. Every other api name must
        // match exactly.
        val matchedFields = preFillTicketFields?.filter {
            it.fieldApiName == (if ("contactId".equals(fieldApiName, true)) "contactName" else fieldApiName)
        }
        if (matchedFields == null || matchedFields.isEmpty()) {
            return -1
        }
        // If several entries match, the index of the first one is returned.
        return preFillTicketFields?.indexOf(matchedFields.first()) ?: -1
    }

    private fun navigateToTicketDetails(res: Ticket) {
        getNavHandler()?.let { navHandler ->
            val builder = ZPlatformNavigationData.Builder().add().passOn()
            val bundle = Bundle()
            bundle.putBoolean("isPreview", true)
            bundle.putString("ticketId", res.id)
            bundle.putString("ticketNumber", res.ticketNumber)
            bundle.putString("ticketChannel", res.channel)
            // These flags let the preview screen know which selection screens were already closed.
            bundle.putBoolean("isDeptFinished", isDeptClosed)
            bundle.putBoolean("isLayoutFinished", isLayoutClosed)
            navHandler.startNavigation(
                builder.passData(bundle).setNavigationKey("ticketDetailPreviewScreen").build()
            )
        }
    }

    private fun preFillValuesFromClient() {
        preFillTicketFieldsList?.let { preFillTicketFieldsList ->
            preFillValues(preFillTicketFieldsList, false)
        }
    }

    override fun retryAction() {
        super.retryAction()
        // After the base retry, the UI is refreshed so getZPlatformEditListData runs again.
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
        fileId: String?,
        params: HashMap<String, String>?
    ) {
        // The base class handling runs before the server delete request is sent.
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

    override fun getZPlatformEditListData(
        onSuccess: (data: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (error: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // Once patternDataMap has entries, the cached rows are returned as they are. Fields,
        // templates and accounts are not fetched again.
        if (patternDataMap.isNotEmpty()) {
            val cachedDataList = arrayListOf<ZPlatformContentPatternData>()
            cachedDataList.addAll(patternDataMap.values)
            onSuccess.invoke(cachedDataList)
            return
        } else {

            // allowedFields starts as the signed-out set and is replaced below only when a user is
            // signed in.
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

                // Email and contact values come from the signed-in profile rather than a server
                // field. They are only seeded here, not added as rows.
                this.propertyMap["email"] = email
                this.propertyMap["contactId"] = contact
            }

            val dispatcherGrp = ASAPDispatcherGroup()

            fetchTicketFields(dispatcherGrp)

            // Templates and accounts are only fetched when creating a ticket. When editing, both
            // lists keep whatever they held before.
            if (!isTicketEdit)
                fetchTicketTemplates(dispatcherGrp)

            if (!isTicketEdit)
                fetchAccounts(dispatcherGrp)

            fetchProducts(dispatcherGrp)

            fetchLayoutRulesList(dispatcherGrp)

            fetchTicketForm(dispatcherGrp)

            fetchValidationRulesList(dispatcherGrp)

            // This is cleared before the fetches complete, because the notify block below refills
            // it from the sections.
            hiddenFieldsToCheckForPreFill.clear()

            // Runs once every fetch joined to dispatcherGrp has finished, so sectionsList,
            // templates and accounts are all available here.
            dispatcherGrp.notify{

                // Client pre-fill values are applied only to a new ticket, never to an edit.
                if (!isTicketEdit) {
                    preFillTicketFieldsList?.let { preFillTicketFieldsList ->
                        ticketUtil.initPreFillValues(sectionsList, deptId, layoutId, preFillTicketFieldsList)
                    }
                }

                val data = arrayListOf<ZPlatformContentPatternData>()

                // If present, the CC chip row is always the first row.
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

                // The template picklist row is added only when at least one template exists. It
                // comes after CC and before all sections.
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


                // A null sectionsList means the field fetch failed. The error is reported through
                // onFail and exception is reset so a retry starts clean.
                sectionsList?.let { sections ->
                    sections.forEach { section ->

                        val sectionData = ZPlatformContentPatternData(
                            section.sectionName,
                            FilterOption(null, null, section.sectionName, true),
                            "SectionHolder"
                        )
                        patternDataMap[section.sectionName] = sectionData
                        data.add(sectionData)

                        section.fields.forEach droppedForEach@{ processingField ->

                            var field = TicketBinderUtil.getInstance(context).checkAndGetTranslatedFieldValue(processingField)

                            // Fields with no id are skipped, since fieldIdNameMap is keyed by id.
                            if(field?.id == null){
                                return@droppedForEach
                            }

                            // A signed-out user always gets the contactId field, because no
                            // contact is seeded from the signed-in profile in that case.
                            val allowField = if(!prefUtil.isUserSignedIn() && "contactId".equals(field.apiName, true))
                                true
                            else !TextUtils.isEmpty(field.apiName) && isAllowedField(field)

                            val hiddenField = isHiddenField(field)

                            // Hidden fields that would otherwise be allowed get no row, but are
                            // kept so pre-fill values can still be checked against them.
                            if(hiddenField && allowField){
                                hiddenFieldsToCheckForPreFill.add(field)
                            }

                            // Allowed, editable, visible fields are shown. accountId is also shown
                            // when accounts were fetched, even if it is not in allowedFields.
                            // Read-only and hidden fields are never added.
                            if((allowField || (field.apiName == "accountId" && accountsList.isNotEmpty())) && !field.isReadOnly() && !hiddenField){
                                if ("email".equals(field.apiName, true)) {
                                    // Email is always made mandatory, subject is rendered with its
                                    // own type, and contactId is edited as plain text.
                                    field.setIsMandatory(true)
                                } else if (field.apiName == "subject") {
                                    field.type = "Subject"
                                } else if("contactId".equals(field.apiName, true)){
                                    field.type = "Text"
                                }

                                val ticketField = FilterOption(
                                    field, field.defaultValue, section.sectionName, false
                                )

                                if(field.apiName == "accountId"){
                                    // The first account whose mappingType is PRIMARY is
                                    // preselected. Its id is remembered in currentAccountId.
                                    accountsList.filter { it.mappingType == "PRIMARY" }.firstOrNull()?.let { account ->
                                        currentAccountId = account.id
                                        ticketField.name = account.accountName
                                    }
                                }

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
                    // isDataLoaded is only set on this path, so needToShowAlert stays false when
                    // loading failed.
                    isDataLoaded = true
                    onSuccess.invoke(data)
                } ?: run {
                    ZDPCommonUtil.getInstance(context).invokeOnFail(onFail, exception, false)
                    exception = null
                }
            }
        }
    }

    /**
     * An alert is only offered once the form rows have been built.
     */
    override fun needToShowAlert(): Boolean = isDataLoaded

    override fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) {
        super.onCheckedChange(recordId, fieldName, isChecked)
        // The checkbox value is passed on as the string "true" or "false".
        changePropValAndApplyLR(recordId, isChecked.toString(), true)
    }

    private fun setResultToBinders(needToClose: Boolean = false) {
        val result = Bundle()
        // The same needRefresh bundle goes to both listeners, so the widget and the caller both
        // refresh.
        result.putBoolean("needRefresh", true)
        getNavHandler()?.setResult("ticketsWidgetRefresh", result)
        getNavHandler()?.setResult("addTicketRes", result)

        if(needToClose){
            // Navigation goes back to the earliest selection screen that is still open: department
            // first, then layout. Only when both are closed does the form finish.
            if (!isDeptClosed) {
                getNavHandler()?.startNavigation(
                    ZPlatformNavigationData.Builder().popUpTo("ticketDepartmentScreen")
                        .build()
                )
                return
            } else if (!isLayoutClosed) {
                getNavHandler()?.startNavigation(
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
