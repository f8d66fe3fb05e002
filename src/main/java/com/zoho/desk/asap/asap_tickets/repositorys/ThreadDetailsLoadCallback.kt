/*
 * Saves a downloaded ticket thread to the local database, reads it back by threadId and passes
 * that stored row to onThreadLoaded. Exceptions go straight to onError.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity

internal class ThreadDetailsLoadCallback(
    private val repository: TicketsRepository,
    private val onThreadLoaded: (TicketThreadEntity) -> Unit,
    private val threadId: String,
    private val onError: (ZDPortalException) -> Unit
) : ZDPortalCallback.ThreadDetailsCallback {
    override fun onThreadDetailsCallback(ticketThread: TicketThread) {
        repository.database.insertTicketThread(ticketThread)
        // The thread is read back by threadId instead of passing on ticketThread, so the caller
        // gets the row as it was persisted.
        val postSyncThread = repository.database.ticketThreadDAO().getTicketThread(threadId)
        onThreadLoaded(postSyncThread)
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
