package com.zoho.desk.asap.asap_tickets.databinders

import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.ValidationRuleAction
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.CreateGuestTicketCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.CreateTicketCallbackHandler
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.FilterOption
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

// This excerpt is part 4 of 8 of the AddEditTicketBinder class. It covers pre-filling ticket field
// values, resetting dependent fields, sending the ticket, validating field values and binding list items.
// Members used here but declared in other parts:
//   private fun changeValueOfTicketProp(key: String, valueToSet: Any?, fromValueChange: Boolean, isFromLayoutRule: Boolean)
//   private fun checkVisibilityAndEnableError(ticketProperty: FilterOption, errorMsg: String): Boolean
//   private fun checkAndDisableField(isEditable: Boolean, currentData: ZPlatformContentPatternData)
//   private fun getRawDataForDate(date: String?): Calendar
//   private fun getRawDataForDateTime(dateTime: String?): Calendar
//   private fun isAvailableInPreFillTicketFields(fieldApiName: String): Int
//   private fun isAvailableInPreFillTicketFields(preFillTicketFields: List<PreFillTicketField>, fieldApiName: String): Int
class AddEditTicketBinder() : ZDPortalEditListBinder() {
    lateinit var ticketUtil : RepositoryLocator
    private lateinit var apiRepository : TicketsRepository
    private lateinit var patternDataMap : LinkedHashMap<String,ZPlatformContentPatternData>
    private lateinit var fieldIdNameMap : LinkedHashMap<String,String>
    private lateinit var multiSelectValuesBridge : HashMap<String,MultiSelectListBridge>
    var isTicketEdit = false
    private var chipListBinder: ContactChipListBinder? = null
    private var descWebViewHandler: ZDPortalWebViewBinder? = null
    private var preFillTicketFieldsList: List<PreFillTicketField>? = null
    private var ticketDetails: Ticket? = null
    private var deptId: String? = null
    private lateinit var multiselectOnValuesChange: (String, List<String>) -> Unit

    private fun preFillValues(
        preFillTicketFiledValues: List<PreFillTicketField>, reset: Boolean
    ) {
        patternDataMap.forEach {
            val ticketProperty = it.value
            val ticketFilter = ticketProperty.getData() as? FilterOption?
            val ticketField = ticketFilter?.ticketField ?: return@forEach

            val fieldApiName = ticketField.getApiName() ?: return@forEach

            val preFillTicketFiledValueIndex = isAvailableInPreFillTicketFields(preFillTicketFiledValues, fieldApiName)
            // The stored list is searched only on reset; otherwise this stays -1 so only the
            // passed values apply.
            val initialTicketPropValueIndex = if(reset) isAvailableInPreFillTicketFields(fieldApiName) else -1

            // Outside a reset, only fields named in the passed list are touched. Read-only, hidden
            // and "template" fields are never pre-filled, even on reset.
            if ((reset || preFillTicketFiledValueIndex != -1).not() || ticketFilter.isReadOnly || ticketFilter.isHidden || fieldApiName == "template") return@forEach

            // On reset, a field found in neither list keeps this null, so its value is cleared.
            var value: Any? = null
            var isEditable = true
            when {
                // An entry from the passed list wins over the stored preFillTicketFieldsList
                // entry. Only the passed list can make a field non-editable.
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
                        // A Date string is turned into its raw form only when it came from the
                        // passed list during a reset. In every other case the string is kept as
                        // given.
                        if (preFillTicketFiledValueIndex != -1 && reset) {
                            value = ticketUtil.getRawDate(dateValue)
                        }
                    }
                }
                "DateTime" -> {
                    val dateTimeValue = value as? String
                    if (dateTimeValue != null) {
                        // A DateTime string is always converted, whichever list supplied it.
                        value = ticketUtil.getRawDateTime(context, dateTimeValue)
                    }
                }
            }
            changeValueOfTicketProp(fieldApiName, value, fromValueChange = false, isFromLayoutRule = false)
            // Editability is applied after the value is written, once per field.
            checkAndDisableField(isEditable, it.value)
        }
    }

    private fun resetDependentItems(fieldId : String?, isFromLayoutRule : Boolean) {
        // Ids are resolved to API names through fieldIdNameMap. An unknown id or a field without
        // ticket data is silently skipped.
        val fieldName = fieldIdNameMap[fieldId] ?: return
        val field = patternDataMap.get(fieldName)?.getData() as? FilterOption ?: return
        val fieldDetails = field.ticketField ?: return
        // The selection is cleared before the default is written, so no stale choice survives the
        // reset.
        field.selectedItem = null
        changeValueOfTicketProp(fieldName, fieldDetails.getDefaultValue(), fromValueChange = false, isFromLayoutRule = isFromLayoutRule)
    }

    fun triggerSendAPI(map:HashMap<String,Any>, onSuccess : (Ticket) -> Unit, onFail : (ZDPortalException) -> Unit) {
        if(isTicketEdit) {
            apiRepository.updateTicket(ticketDetails?.getId(), map, onSuccess, onFail)
        } else {
            // A signed-in user creates a regular ticket; otherwise the guest endpoint is used.
            if(getPrefUtil().isUserSignedIn()) {
                ZDPortalTicketsAPI.createTicket(CreateTicketCallbackHandler(onSuccess, onFail), map, null)
            } else {
                ZDPortalTicketsAPI.createGuestTicket(CreateGuestTicketCallbackHandler(onSuccess, onFail), map, null)
            }
        }
    }

    private fun validateAndEnableError(ticketFieldContentData : ZPlatformContentPatternData?, finalResult : Boolean, validationAction : ValidationRuleAction?) : HashMap<String,Boolean> {
        val hashmap = hashMapOf<String,Boolean>()

        // With no field data, no ticket field or no rule action, the result is just
        // validationFailed=false and has no "errorEnabled" key.
        val ticketFilter = ticketFieldContentData?.getData() as? FilterOption ?: return hashmap.apply { this.put("validationFailed", false) }
        val ticketField =  ticketFilter.ticketField ?: return hashmap.apply { this.put("validationFailed", false) }
        if(validationAction == null) {
            return hashmap.apply { this.put("validationFailed", false) }
        }

        val fieldApiName = ticketField.getApiName()
        if (fieldApiName != null) {
            // Any earlier error on this field is cleared before the new result is applied.
            enableDisableError(fieldApiName, null, true)
        }
        hashmap.put("validationFailed", finalResult)
        // "errorEnabled" is present only when validation failed; it holds whether an error could
        // be shown.
        if(finalResult) {
            val errorMsg = validationAction.getAlert()
            val status = checkVisibilityAndEnableError(ticketFilter, errorMsg)
            hashmap.put("errorEnabled", status)
        }
        return hashmap
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val ticketFilter = data.getData() as? FilterOption?
        val ticketField = ticketFilter?.ticketField
        val sectionName = ticketFilter?.sectionName
        // A max length of zero or less becomes null, so no character limit is set.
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
                                ticketProperty.setImageData(downArrowImageDrawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_down_arrow))
                            }
                            "Date" -> {
                                ticketProperty.setImageData(downArrowImageDrawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_date_field))
                            }
                            "DateTime" -> {
                                ticketProperty.setImageData(downArrowImageDrawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_date_field))
                            }
                            "Multiselect" -> {
                                ticketProperty.setImageData(downArrowImageDrawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_down_arrow))
                            }
                            "LookUp" -> {
                                ticketProperty.setImageData(downArrowImageDrawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_down_arrow))
                            }
                        }
                    }
                    // The edit icon is hidden for the disabled holder patterns.
                    ticketProperty.setHide(data.getPatternKey() == "DisableHolder" || data.getPatternKey() == "DisableChipHolder")
                }
                "zpwarning" -> {
                    // Error views are keyed by API name so errors can later be shown on the right
                    // field.
                    ticketField?.let { errorViewMap[it.getApiName()] = ticketProperty }
                }
                "warningHolder" -> {
                    ticketField?.let { errorViewHolderMap[it.getApiName()] = ticketProperty }
                }
                "zpmandatorylabel" -> {
                    // The label is hidden only when both the field and filter are known and the
                    // field is mandatory neither by definition nor by rule. If either is null, the
                    // label shows.
                    ticketProperty.setHide(ticketField != null && !ticketField.isMandatory() && ticketFilter != null && !ticketFilter.isMandatoryByRule)
                    ticketProperty.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_madatory))
                }
                "ccLabel" -> {
                    ticketProperty.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_ccs))
                }
                "zpeditfield" -> {
                    ticketProperty.setMaxCharacter(maxLength)
                    when (data.getPatternKey()) {
                        "Picklist" -> {
                            if (ticketField != null && ticketField.isNested()) {
                                // A nested picklist value is a "::"-joined path, e.g. "A::B::C"
                                // shows "C". If nothing is left after removing empty parts, no
                                // data is set.
                                val itemsList = TicketBinderUtil.getInstance(context).removeEmptyStrings((ticketFilter?.fieldValue ?: "").split("::"))
                                if (itemsList.isNotEmpty()) {
                                    ticketProperty.setData(itemsList.last().trim())
                                }
                            } else {
                                ticketProperty.setData(ticketFilter?.fieldValue)
                            }
                        }
                        "DisableSwitchHolder", "Boolean" -> {
                            // The switch is on if either the current value or the default parses
                            // as "true" (any case); otherwise it is off.
                            ticketProperty.setData(rawData = ticketFilter?.fieldValue?.toBoolean() == true || ticketField?.getDefaultValue()?.toBoolean() == true)
                        }
                        "Date" -> {
                            ticketProperty.setData(ticketFilter?.fieldValue, rawData = getRawDataForDate(ticketFilter?.fieldValue))
                        }
                        "DateTime" -> {
                            ticketProperty.setData(ticketFilter?.fieldValue, rawData = getRawDataForDateTime(ticketFilter?.fieldValue))
                        }
                        "Textarea" -> {
                            ticketProperty.setData(ticketFilter?.fieldValue, rawData = false)
                        }
                        "Multiselect", "DisableChipHolder" -> {
                            // One bridge per unique id is created and then reused on every rebind.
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
                                if (TextUtils.isEmpty(ticketFilter?.fieldValue)) {
                                    arrayListOf()
                                } else {
                                    ticketFilter?.fieldValue?.split(",")
                                }
                            )
                        }
                        else -> {
                            ticketProperty.setData(ticketFilter?.fieldValue)
                        }
                    }

                    // These API-name checks run after the pattern-specific data is set, adding a
                    // list bridge on top of it.
                    if (ticketField?.getApiName() == "secondaryContacts") {
                        ticketProperty.setListDataBridge(chipListBinder)
                    }

                    if (ticketField?.getApiName() == "subject" && zdpCommonUtil.isKBAvailable()) {
                        // A new article search bridge is created on each bind, and only when the
                        // knowledge base is available.
                        ticketProperty.setListDataBridge(ArticleSearchBinder(context, deptId))
                    }

                    // Matching here ignores case. A null or empty value is passed to the web view
                    // as "".
                    if ("description".equals(ticketField?.getApiName(), ignoreCase = true)) {
                        ticketProperty.setWebViewDataBridge(descWebViewHandler)
                        descWebViewHandler?.updateContent(
                            if (ticketFilter?.fieldValue.isNullOrEmpty()) {
                                ""
                            } else {
                                ticketFilter?.fieldValue!!
                            }
                        )
                    }
                }
            }
        }
        return items
    }

}
