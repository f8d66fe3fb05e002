/*
 * Adapts the portal's ticket-creation callback to the chat's ticket hook, passing on only the new
 * ticket's number.
 */
package com.zoho.desk.asap.livechat.util

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.gc.gc_base.ZDChatCallback

class TicketCreatedCallback(val success:ZDChatCallback.ZDAsapHook.ZDTicketSuccess): ZDPortalCallback.CreateTicketCallback {
    override fun onTicketCreated(ticket: Ticket) {
        success.onSuccess(ticket.ticketNumber)
    }

    /**
     * A failure is not passed on, so the chat hook gets no call.
     */
    override fun onException(exception: ZDPortalException) {

    }
}
