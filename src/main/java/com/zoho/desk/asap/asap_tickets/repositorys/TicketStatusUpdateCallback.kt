/*
 * After the server confirms a status change, updates only the status field of the cached ticket
 * with ticketId and then calls onSuccess; the returned Ticket is ignored.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity

class TicketStatusUpdateCallback(
    val repository: TicketsRepository,
    val ticketId: String,
    val status: String?,
    val onSuccess: (() -> Unit), val onError: ((ZDPortalException) -> Unit)
): ZDPortalCallback.TicketDetailsCallback {
    override fun onTicketDetailsCallback(ticket: Ticket?) {
        repository.database.apply {
            // ticketId must parse as a Long, or toLong throws NumberFormatException before
            // onSuccess is reached. If no cached row exists, nothing is written but onSuccess is
            // still called.
            val entity: TicketEntity? = ticketDAO().getTicket(ticketId.toLong())
            entity?.apply {
                this.status = this@TicketStatusUpdateCallback.status
                ticketDAO().updateTicket(this)
            }
        }
        onSuccess()
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
