/*
 * After the server accepts a vote, applies it to the stored copy of the article and only then
 * signals success; a server error leaves the stored article unchanged and goes straight to the
 * failure lambda.
 */
package com.zoho.desk.asap.kb.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

class ArticleVoteUpdateCallback(
    private val repository: KbRepository,
    private val articleId: String,
    private val isLike: Boolean,
    private val articleKey: String,
    private val onSuccess: () -> Unit,
    private val onFailure: (exception: ZDPortalException) -> Unit
) : ZDPortalCallback.ArticleUpdateVoteCallback {
    override fun onArticleUpdated() {
        val articleStore = repository.database.kbArticleDAO()
        articleStore.getArticle(articleId, articleKey).let {
            // 1 marks a like, 2 a dislike
            if (isLike) {
                // Counts are bumped locally rather than reread from the server, e.g. a stored
                // likeCount of 7 is written back as 8.
                it.likeCount = it.likeCount + 1
                it.likeOrDislike = 1
            } else {
                it.dislikeCount = it.dislikeCount + 1
                it.likeOrDislike = 2
            }
            articleStore.updateArticle(it)
        }
        onSuccess()
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }
}
