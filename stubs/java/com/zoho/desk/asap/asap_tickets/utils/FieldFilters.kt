// Stand-in for the help-desk SDK's ticket field relabelling (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.utils

import android.content.Context

/** Labels that replace a section's or field's own (by its name), and fields the properties screen leaves out. */
object FieldFilters {
    val fieldLabels: HashMap<String, String> = hashMapOf()
    private val excludedApiNames: HashSet<String> = hashSetOf()

    fun isExcluded(context: Context, apiName: String?): Boolean = apiName in excludedApiNames
}
