/*
 * Passes the outcome of a ticket creation straight through: the new Ticket goes to onSuccess and
 * any ZDPortalException to onError, with no storage or conversion in between.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket

class CreateTicketCallbackHandler(
    val onSuccess: ((Ticket) -> Unit),
    val onError: ((ZDPortalException) -> Unit)
): ZDPortalCallback.CreateTicketCallback {

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onTicketCreated(ticket: Ticket) {
        onSuccess(ticket)
    }
}
