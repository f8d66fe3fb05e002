// Stand-in for the tickets module's TicketBinderUtil (src/main/java/com/zoho/desk/asap/asap_tickets/utils, not built yet: delete this when it is), with the member the home screen calls.
package com.zoho.desk.asap.asap_tickets.utils

import android.content.Context
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/** Fills a ticket row's subject and number. */
class TicketBinderUtil private constructor() {

    fun renderTicketMeta(ticketResponse: TicketEntity?, item: ZPlatformViewData, isFullTime: Boolean = false, currentStatus: String? = null) {
        when (item.key) {
            "zpsubject" -> item.setData(ticketResponse?.subject)
            "zpticketnumber" -> item.setData("#" + ticketResponse?.ticketNumber)
        }
    }

    companion object {
        private val instance = TicketBinderUtil()
        fun getInstance(c: Context) = instance
    }
}
