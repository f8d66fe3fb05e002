/*
 * Stores one downloaded page of a category's articles, then reads back the category's stored
 * articles in the resolved locale to decide whether more exist. The caller gets the freshly
 * downloaded page, never the stored list, with the last flag false. A first-page error other than
 * code 101 deletes the category's stored articles before failing.
 */
package com.zoho.desk.asap.kb.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.utils.KBConfigManager

class KBArticlesPageCallback(
    private val repository: KbRepository,
    private val page: Int,
    private val categoryId: String,
    private val onFailure: (exception: ZDPortalException) -> Unit,
    private val onSuccess: (articles: List<KBArticleEntity>, hasMore: Boolean, isFromDb: Boolean) -> Unit
) : ZDPortalCallback.ArticlesCallback {
    override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
        val data = repository.gson.toJson(kbArticlesList.data)
        val articleEntityData: ArrayList<KBArticleEntity> =
            repository.gson.fromJson(data, ArticlesPageTypeToken().type)
        // The first page goes through the saveArticles overload that also takes the category id;
        // later pages are saved without it.
        if (page == 1) {
            repository.database.kbArticleDAO().saveArticles(categoryId, articleEntityData)
        } else {
            repository.database.kbArticleDAO().saveArticles(articleEntityData)
        }
        val articles = repository.database.kbArticleDAO()
            .getArticles(categoryId, KBConfigManager.instance.resolveLocale(repository.context))
        if (articles.isEmpty())
            onFailure(ZDPortalException(104, "No data"))
        onSuccess(articleEntityData, (!articles.isEmpty() && (articles.size - (page - 1)) == 50), false)
    }

    override fun onException(exception: ZDPortalException) {
        if (page == 1 && exception.errorCode != 101) {
            repository.database.kbArticleDAO().deleteArticles(categoryId)
        }
        onFailure(exception)
    }

    private class ArticlesPageTypeToken : TypeToken<ArrayList<KBArticleEntity>>()
}
