package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import com.google.gson.JsonObject
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.utils.FieldFilterUtil
import com.zoho.desk.asap.asap_tickets.utils.FilterOption
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.text.ParseException
import java.text.SimpleDateFormat

class AddEditTicketBinder : ZDPortalEditListBinder() {

    private var currentAccountId: String? = null
    private var currentProductId: String? = null
    lateinit var ticketUtil: RepositoryLocator
    private lateinit var layoutId: String
    private lateinit var deptId: String
    private lateinit var patternDataMap: LinkedHashMap<String, ZPlatformContentPatternData>
    private lateinit var hiddenFieldsToCheckForPreFill: ArrayList<TicketField>
    private lateinit var context: Context
    private lateinit var validationUtil: FieldFilterUtil
    private lateinit var chipListBinder: ContactChipListBinder
    internal var isTicketEdit = false

    /**
     * checks the data and if successfull send it further
     */
    private fun checkAndSend(){
        var itr: MutableMap.MutableEntry<String, ZPlatformContentPatternData>?
        val contentMap = HashMap<String,Any>()
        val customFiledMap = JsonObject()
        // Department and layout are sent only when creating; an edit leaves them out.
        if(!isTicketEdit) {
            contentMap["departmentId"] = deptId
            contentMap["layoutId"] = layoutId
        }
        // Checks do not stop at the first failure, so every invalid field gets its error shown in
        // one pass.
        var isSuccess = true
        var invalidFilterOption: FilterOption? = null
        entries@ for (mutableEntry in patternDataMap.entries) {
            itr = mutableEntry
            if(itr.value.data !is FilterOption) continue@entries
            val filterOption = itr.value.data as FilterOption
            if(filterOption?.field?.apiName == null){
                continue@entries
            }
            val field = filterOption.field

            // The "template" field is never checked or submitted.
            if (field != null && field.apiName != null && field.apiName != "template") {
                // Hidden and read-only fields are neither checked nor sent from here. Hidden ones
                // may be filled from pre-fill data further down.
                if (!filterOption.isHidden && !filterOption.isReadOnly) {

                    // Null becomes "" so the later non-null reads hold, and an untouched visible
                    // field is still sent, with an empty value.
                    if (filterOption.value == null) {
                        filterOption.value = ""
                    }
                    if(field.apiName == "description" && filterOption.value?.length!! > field.maxLength){
                        if(invalidFilterOption == null){
                            invalidFilterOption = filterOption
                        }
                        enableDisableError(
                            field.apiName,
                            getDeskCommonUtil().getString(
                                getContext(), R.string.DeskPortal_Errormsg_field_invalid, field.displayLabel
                            ),
                            false
                        )
                        isSuccess = false
                    }

                    when (field.type) {
                        "Multiselect" -> {
                            // The "-None-" placeholder is cleared before the mandatory check, so
                            // choosing it counts as empty for a required field.
                            if (filterOption.value == "-None-") filterOption.value = ""
                        }
                        "Picklist" -> {
                            if (filterOption.value == "-None-") filterOption.value = ""
                        }
                        "Date" -> {
                            // The value is replaced by validateDate's result, and the "dd-MM-yyyy"
                            // parse further down checks that result, not the raw input.
                            filterOption.value = validationUtil.validateDate(filterOption.value!!)
                        }
                        "DateTime" -> {
                            filterOption.value = validationUtil.validateDateTime(filterOption.value!!)
                        }
                        "Boolean" -> {
                            // A mandatory Boolean must be "true". A value of "false" is not blank,
                            // so the generic empty check below would let it through.
                            if(field.isMandatory) {
                                if (filterOption.value == null || !filterOption.value.toBoolean()) {
                                    enableDisableError(
                                        field.apiName,
                                        getDeskCommonUtil().getString(
                                            getContext(),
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

                    // isRequiredOverride makes a field required even when the field itself is not
                    // mandatory.
                    if ((field.isMandatory || filterOption.isRequiredOverride) && (filterOption.value == null || filterOption.value!!.trim()
                            .isEmpty())
                    ) {
                        enableDisableError(
                            field.apiName,
                            getDeskCommonUtil().getString(
                                getContext(),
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

                    var invalid = false
                    // Format checks run only on non-blank values, so an optional empty field
                    // passes.
                    if (!filterOption?.value.isNullOrBlank()) {
                        when (field.type) {
                            "Phone" -> {
                                invalid = !Patterns.PHONE.matcher(filterOption.value!!).matches()
                            }
                            "Number" -> {
                                invalid = !TextUtils.isDigitsOnly(filterOption.value!!)
                            }
                            "Percent" -> {
                                // Accepts "12", "12.5" and "12.5%"; rejects ".5", "12." and "%12".
                                invalid = !Regex("""^\d+(\.\d+)?(%)?$""").matches(filterOption.value!!)
                            }
                            "Decimal" , "Currency" -> {
                                val decimalPlaces = field.decimalPlaces
                                // With decimalPlaces 2, "10" and "10.25" match, while "10.255" and
                                // "10." do not.
                                invalid = !Regex("""^\d+(\.\d{1,${decimalPlaces}})?$""").matches(filterOption.value!!)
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
                                getDeskCommonUtil().getString(
                                    getContext(),
                                    R.string.DeskPortal_Errormsg_field_invalid,
                                    field.displayLabel
                                ),
                                false
                            )
                            isSuccess = false
                        }
                    }

                    // Custom fields are collected into one JSON object sent under "cf"; standard
                    // fields go straight into contentMap keyed by apiName.
                    if (field.isCustomField) {
                        customFiledMap.addProperty(field.apiName, filterOption.value!!)
                    } else {
                        contentMap[field.apiName!!] = filterOption.value!!
                    }
                }
            }
        }

        if(currentProductId != null){
            contentMap["productId"] = currentProductId!!
        }

        if(currentAccountId != null){
            contentMap["accountId"] = currentAccountId!!
        }
        // On create, hidden fields take values from pre-fill data looked up by department, then by
        // layout. A field missing there is left out.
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
                            // -1 means the field has no pre-fill entry.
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
        // "cf" is added only when at least one custom field was collected.
        if(customFiledMap.size() > 0){
            contentMap["cf"] = customFiledMap
        }
        // invalidFilterOption holds only the first failing field, since every check sets it only
        // while null. patternDataMap is a LinkedHashMap, so a key's index matches its row
        // position; indexOf gives -1 when no field failed, and then nothing scrolls.
        if (patternDataMap.keys.indexOf(invalidFilterOption?.field?.apiName) != -1) {
            getUiHandler()?.scrollToPosition(patternDataMap.keys.indexOf(invalidFilterOption?.field?.apiName),true)
        }

        if(isSuccess){
            // Validation rules run only after every local check passes. A false res means no rule
            // blocked the form and the ticket is sent; error only shows a toast, and filterOption,
            // if present in the map, is scrolled to.
            isValidationRuleAppliedNew(patternDataMap){ res, error, filterOption ->
                if (!res) {
                    isdataloading = true
                    getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    showLoader()
                    // The contact value moves from the "contactId" key to "contactName"; the value
                    // itself is unchanged.
                    if(contentMap["contactId"]!=null){
                        contentMap["contactName"] = contentMap["contactId"]!!
                        contentMap.remove("contactId")
                    }

                    // Attachments marked for removal are deleted before the submit, and only the
                    // responseIds of uploaded attachments are sent as "uploads".
                    getToDelete().forEach {
                        deleteAttachments(it)
                    }
                    val uploads: MutableList<Any?> = mutableListOf()
                    getUploadedAttachment().forEach {
                        uploads.add(it.value.responseId)
                    }
                    if (uploads.isNotEmpty()) {
                        contentMap["uploads"] = uploads
                    }
                    var chipContact = emptyList<Any>()
                    if (chipListBinder.contacts.isNotEmpty()) {
                        chipContact = chipListBinder.contacts.map { it.id }

                    }
                    // secondaryContacts is sent only for a signed-in user, as an empty list when
                    // no chips were added.
                    if (getPrefUtil().isUserSignedIn()) {
                        contentMap["secondaryContacts"] = chipContact
                    }
                    checkAndPopulateExtraInfoForTNAppTickets(customFiledMap, contentMap)

                    val onSuccess = AddEditTicketSuccessLambda(this)
                    val onFailure = AddEditTicketFailureLambda(this)
                    checkForDescriptionExtraClass(contentMap, onSuccess, onFailure)
                }
                if (error) {
                    getUiHandler()?.showToast(
                        getDeskCommonUtil().getString(
                            getContext(),
                            R.string.DeskPortal_Toastmsg_addTicket_validation_failure
                        )
                    )
                }
                if (patternDataMap.keys.indexOf(filterOption?.field?.apiName) != -1) {
                    getUiHandler()?.scrollToPosition(patternDataMap.keys.indexOf(filterOption?.field?.apiName),true)
                }
            }
        }
    }

}
