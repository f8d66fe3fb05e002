/*
 * Adapts the portal's comment-delete callback to two lambdas and does no other work: onDeleted
 * runs on success, and onError receives the exception.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

class DeleteCommentCallback(
    val onDeleted: () -> Unit,
    val onError: (ZDPortalException) -> Unit
): ZDPortalCallback.CommentDeleteCallback {
    override fun onCommentDeleted() {
        onDeleted()
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
