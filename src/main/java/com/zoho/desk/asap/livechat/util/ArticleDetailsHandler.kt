/*
 * Forwards a downloaded portal article to the chat's article hook, handing back the link the
 * request was made for, with the article's title and summary.
 */
package com.zoho.desk.asap.livechat.util

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.gc.gc_base.ZDChatCallback

class ArticleDetailsHandler(
    val success: ZDChatCallback.ZDAsapHook.ZDArticleSuccess,
    val articleLink: String
): ZDPortalCallback.ArticleDetailsCallback {
    override fun onArticleDetailsDownloaded(kbArticle: KBArticle) {
        // The link comes from construction, not from the article itself.
        success.onSuccess(articleLink, kbArticle.title, kbArticle.summary)
    }

    override fun onException(exception: ZDPortalException) { }
}
