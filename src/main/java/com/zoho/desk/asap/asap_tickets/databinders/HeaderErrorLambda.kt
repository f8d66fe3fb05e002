/*
 * Answers a failed header request by still calling onSuccess with new pattern data built from
 * empty strings. The exception itself is ignored.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class HeaderErrorLambda(private val onSuccess: (ZPlatformContentPatternData) -> Unit) :
    (ZDPortalException) -> Unit {
    override fun invoke(it: ZDPortalException) {
        onSuccess(ZPlatformContentPatternData("", ""))
    }
}
