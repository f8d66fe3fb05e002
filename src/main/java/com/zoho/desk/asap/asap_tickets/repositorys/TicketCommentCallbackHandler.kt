/*
 * Saves a newly received ticket comment locally and reports the stored copy. The response is
 * copied into a TicketCommentEntity through a Gson round trip, marked as type "comment" under
 * ticketId, inserted, and then read back by its id for onSuccess.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketComment
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity

class TicketCommentCallbackHandler(
    val repository: TicketsRepository,
    val ticketId: String?,
    val onSuccess: ((TicketCommentEntity) -> Unit),
    val onError: ((ZDPortalException) -> Unit)
): ZDPortalCallback.TicketCommentCallback {
    override fun onTicketComment(ticketComment: TicketComment) {
        val entity = repository.gson.fromJson(
            repository.gson.toJson(ticketComment),
            TicketCommentEntity::class.java
        )
        // Both fields are set after the conversion, so they override whatever the JSON copy put in
        // them.
        entity.type = "comment"
        entity.ticketId = ticketId
        repository.database.ticketCommentDAO().insertTicketComment(entity)
        onSuccess(repository.database.ticketCommentDAO().getTicketComment(entity.id))
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
