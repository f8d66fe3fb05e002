/*
 * Converts a downloaded article list into local article entities and hands them to the caller
 * without saving them. A non-empty list yields success, with the first flag set only when exactly
 * 50 articles arrived and the second flag always false; an empty list yields a code-104 failure.
 * Exceptions pass straight through.
 */
package com.zoho.desk.asap.kb.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.kb.entities.KBArticleEntity

class KBArticlesCallback(
    private val repository: KbRepository,
    private val onFailure: (exception: ZDPortalException) -> Unit,
    private val onSuccess: (articles: List<KBArticleEntity>, navigateToArticles: Boolean, shouldNavigateToArticles: Boolean) -> Unit
) : ZDPortalCallback.ArticlesCallback {
    override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
        // Round-trips through JSON so Gson maps the SDK objects onto KBArticleEntity by matching
        // field names.
        val data = repository.gson.toJson(kbArticlesList.data)
        val articleEntityData: ArrayList<KBArticleEntity> =
            repository.gson.fromJson(data, ArticlesListTypeToken().type)

        val filteredArticleList = articleEntityData.takeIf { it.size > 0 }

        filteredArticleList?.let {
            onSuccess(
                it,
                50 == it.size,
                false
            )
        } ?: run {
            if (articleEntityData.isEmpty()) onFailure(
                ZDPortalException(
                    104,
                    "No data"
                )
            )
        }
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }

    private class ArticlesListTypeToken : TypeToken<ArrayList<KBArticleEntity>>()
}
