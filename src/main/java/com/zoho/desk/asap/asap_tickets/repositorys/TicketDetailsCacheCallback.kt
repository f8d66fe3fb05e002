/*
 * Writes freshly downloaded ticket details over the cached ticket row, then forwards the Ticket to
 * onSuccess. The entity is built by serialising the Ticket with Gson and parsing the result as a
 * TicketEntity.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity

class TicketDetailsCacheCallback(
    val repository: TicketsRepository,
    val onSuccess: ((Ticket) -> Unit), val onError: ((ZDPortalException) -> Unit)
): ZDPortalCallback.TicketDetailsCallback {
    override fun onTicketDetailsCallback(ticketDetails: Ticket) {
        val entity = repository.gson.fromJson<TicketEntity>(
            repository.gson.toJson(ticketDetails),
            object : TypeToken<TicketEntity>() {}.type
        )
        repository.database.ticketDAO().updateTicket(entity)
        // onSuccess gets the response object itself, not the stored entity, and only after
        // updateTicket has returned.
        onSuccess(ticketDetails)
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
