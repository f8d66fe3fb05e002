/*
 * Stores a downloaded ticket thread in the local database and answers onSuccess with the row read
 * back, not with the raw response. Without a cacheKey the thread is converted to an entity tagged
 * "thread" for ticketId before it is inserted.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity

class ThreadDetailsCallbackHandler(
    val cacheKey: String?,
    val onSuccess: ((TicketThreadEntity) -> Unit),
    val repository: TicketsRepository,
    val ticketId: String?,
    val onError: ((ZDPortalException) -> Unit)
): ZDPortalCallback.ThreadDetailsCallback {
    override fun onThreadDetailsCallback(ticketThread: TicketThread) {
        // With a key the database stores the thread itself; otherwise it is inserted as a new thread entity
        if (cacheKey != null) {
            repository.database.cacheThreadDetails(ticketThread)
        } else {
            // The Gson round trip copies each field whose JSON name matches from the response type
            // into the entity type.
            val entity = repository.gson.fromJson(
                repository.gson.toJson(ticketThread),
                TicketThreadEntity::class.java
            )
            entity.type = "thread"
            entity.ticketId = ticketId
            repository.database.ticketThreadDAO().insertTicketThread(entity)
        }
        // The thread is read back by its id after either write, so the callback sees what the
        // database now holds.
        onSuccess(
            repository.database.ticketThreadDAO()
                .getTicketThread(ticketThread.id)
        )
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
