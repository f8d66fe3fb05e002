// Stand-in for the help-desk SDK's pre-filled ticket field (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.utils

/** A value the form starts with for the field named fieldApiName; isEditable false locks it. */
class PreFillTicketField(val fieldApiName: String, val fieldValue: Any, val isEditable: Boolean)
