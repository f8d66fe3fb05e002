/*
 * Forwards the result of creating a guest ticket to the caller's lambdas: the created Ticket goes
 * to onSuccess unchanged and any exception to onError, with nothing stored locally.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket

class CreateGuestTicketCallbackHandler(
    val onSuccess: ((Ticket) -> Unit),
    val onError: ((ZDPortalException) -> Unit)
): ZDPortalCallback.CreateGuestTicketCallback {

    override fun onException(exception: ZDPortalException) {
        this.onError(exception)
    }

    override fun onGuestTicketCreated(ticket: Ticket) {
        this.onSuccess(ticket)
    }
}
