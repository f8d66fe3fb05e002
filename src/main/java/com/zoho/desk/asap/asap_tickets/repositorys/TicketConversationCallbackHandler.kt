/*
 * Converts one downloaded page of a ticket conversation into local entities and stores it. Each
 * raw item becomes a TicketThreadEntity when its "type" is "thread" and a TicketCommentEntity
 * otherwise, keeping the server's order. The page is saved with saveConversations under ticketId
 * and pageIndex before onSuccess runs. A failure during conversion or saving is reported as error
 * 103 carrying the exception message.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketConversation
import com.zoho.desk.asap.asap_tickets.entities.ConversationItem
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity

class TicketConversationCallbackHandler(
    val repository: TicketsRepository,
    val ticketId: String,
    val pageIndex: Int,
    val onSuccess: ((List<ConversationItem>, Boolean, Boolean) -> Unit),
    val onError: ((ZDPortalException) -> Unit)
): ZDPortalCallback.TicketConversationCallback {
    override fun onConversationDownloaded(ticketConversation: TicketConversation) {
        try {
            val data = ticketConversation.data
            val conversations = mutableListOf<ConversationItem>()
            val gson = Gson()
            for (i in 0 until data.size) {
                val json = data[i]
                // Any other type, including a missing one, is read as a comment.
                val entity = if ("thread" == json["type"]) {
                    gson.fromJson(
                        gson.toJson(json),
                        TicketThreadEntity::class.java
                    )
                } else {
                    gson.fromJson(
                        gson.toJson(json),
                        TicketCommentEntity::class.java
                    )
                }
                conversations.add(entity)
            }
            repository.database.saveConversations(ticketId, pageIndex, conversations)
            // A full page of 20 items means more may follow
            onSuccess(conversations, ticketConversation.data.size == 20, false)
        } catch (e: Exception) {
            this.onError(
                ZDPortalException(
                    103,
                    e.message
                )
            )
        }
    }

    override fun onException(exception: ZDPortalException) {
        // When the first page fails, the cached threads and comments for this ticket are wiped
        // unless the error code is 101; a failure on a later page leaves the cache as it is.
        if (pageIndex == 1 && exception.errorCode != 101) {
            repository.database.ticketThreadDAO().deleteTicketThreads(ticketId)
            repository.database.ticketCommentDAO().deleteTicketComments(ticketId)
        }
        onError(exception)
    }
}
