/*
 * Handles the reply to a comment deletion: on success the comment is removed from the local
 * database and then onSuccess runs; on failure the exception goes to onError unchanged.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

class CommentDeleteCallbackHandler(
    val repository: TicketsRepository,
    val commentId: String,
    val onSuccess: (() -> Unit),
    val onError: ((ZDPortalException) -> Unit)
): ZDPortalCallback.CommentDeleteCallback {
    override fun onCommentDeleted() {
        // This runs before onSuccess, so code reacting to it already finds the row gone.
        repository.database.ticketCommentDAO().deleteTicketComment(commentId)
        onSuccess()
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
