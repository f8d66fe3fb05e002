// Stand-in for the help-desk SDK's ticket form / filter row state (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.utils

import com.zoho.desk.asap.api.response.TicketField

/**
 * One row of the ticket form, properties or filter: the field it edits, its current value and, for a
 * section header (or a filter picker), the label it shows. The hidden flags are set by the layout
 * rules (field and section) and by the form itself (isHidden).
 */
class FilterOption(
    var ticketField: TicketField?,
    var value: String?,
    var sectionName: String?,
    var isSectionHeader: Boolean
) {
    var isFieldHidden = false
    var isSectionHidden = false
    var isHidden = false
    var isHiddenByLayoutRule = false
    var isMandatoryByRule = false
    var isRequiredOverride = false
    var selectedItemsPosition: ArrayList<Int>? = null
    var allowedValues: ArrayList<String>? = null
    var dependentFieldIds: ArrayList<String> = arrayListOf()

    val field: TicketField? get() = ticketField
    val label: String? get() = sectionName
    val isSection: Boolean get() = isSectionHeader
    val hidden: Boolean get() = isHidden || isFieldHidden || isSectionHidden
    val readOnly: Boolean get() = ticketField?.isReadOnly == true
    val isReadOnly: Boolean get() = readOnly
}
