/*
 * Adapts a portal error callback into a plain leave on the given dispatcher group, ignoring the
 * exception itself.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup

class LeaveOnErrorCallback(private val group: ASAPDispatcherGroup) : (ZDPortalException) ->
Unit {
    override fun invoke(it: ZDPortalException) {
        group.leave()
    }
}
