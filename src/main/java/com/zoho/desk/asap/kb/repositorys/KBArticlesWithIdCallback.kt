/*
 * Saves the articles downloaded for a category and reports them together with the category id this
 * callback was built with. Success is always reported, even for a null or empty download, which
 * arrives as an empty list with both flags false. Exceptions go straight to the failure lambda.
 */
package com.zoho.desk.asap.kb.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.kb.entities.KBArticleEntity

class KBArticlesWithIdCallback(
    private val repository: KbRepository,
    private val onSuccess: (articles: List<KBArticleEntity>, navigateToArticles: Boolean, shouldNavigateToArticles: Boolean, categoryId: String) -> Unit,
    private val parentId: String,
    private val onFailure: (exception: ZDPortalException) -> Unit
) : ZDPortalCallback.ArticlesCallback {
    override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
        var navigateToArticles = false
        var articleEntityData = ArrayList<KBArticleEntity>()
        kbArticlesList.data?.takeIf { it.isNotEmpty() }?.let {
            // The first flag is set only for a batch of exactly 50, e.g. 50 articles gives true
            // and 20 gives false.
            navigateToArticles = it.size == 50
            articleEntityData =
                repository.gson.fromJson(repository.gson.toJson(it), ArticlesWithIdTypeToken().type)
            repository.database.kbArticleDAO().saveArticles(articleEntityData)
        }
        onSuccess(articleEntityData, navigateToArticles, false, parentId)
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }

    private class ArticlesWithIdTypeToken : TypeToken<ArrayList<KBArticleEntity>>()
}
