/*
 * Forwards a downloaded article list unchanged to the success lambda; any SDK exception is reduced
 * to a failure call with null, so callers receive no error detail.
 */
package com.zoho.desk.asap.kb.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList

class KBArticlesListCallback(
    private val onFailure: (exception: ZDPortalException?) -> Unit,
    private val onSuccess: (kbArticlesList: KBArticlesList) -> Unit
) : ZDPortalCallback.ArticlesCallback {
    override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
        onSuccess(kbArticlesList)
    }

    override fun onException(exception: ZDPortalException?) {
        onFailure(null)
    }
}
