/*
 * Splits a downloaded comment batch into success or failure: an empty batch becomes a code-104
 * failure rather than an empty success, and SDK exceptions pass straight through.
 */
package com.zoho.desk.asap.kb.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ArticleComment
import com.zoho.desk.asap.api.response.ArticleCommentsList

/**
 * Maps SDK article-comments download callbacks to local repository callbacks.
 */
class ArticleCommentsCallbackAdapter(
    private val onSuccess: (commentsList: ArrayList<ArticleComment>, hasMore: Boolean) -> Unit,
    private val onFailure: (exception: ZDPortalException) -> Unit
) : ZDPortalCallback.ArticleCommentsCallback {
    override fun onCommentsDownloaded(commentsList: ArticleCommentsList) {
        if (commentsList.data.isNotEmpty()) {
            // hasMore holds only for exactly 50 comments: 50 gives true, 49 gives false.
            onSuccess(commentsList.data, commentsList.data.size == 50)
        } else {
            onFailure(ZDPortalException(104, "No data"))
        }
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }
}
