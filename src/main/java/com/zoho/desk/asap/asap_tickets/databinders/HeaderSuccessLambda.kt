/*
 * Calls onSuccess with new empty-string pattern data whatever list arrives. The list contents are
 * never read.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class HeaderSuccessLambda(private val onSuccess: (ZPlatformContentPatternData) -> Unit) :
    (java.util.ArrayList<*>) -> Unit {
    override fun invoke(it: java.util.ArrayList<*>) {
        onSuccess(ZPlatformContentPatternData("", ""))
    }
}
