/*
 * Picks a window of at most five articles from the previous and next lists the SDK returns. Both
 * lists become entities and are joined, previous first, and offset sets where the window starts.
 * The second flag means more than five came back in total; the third is always false.
 */
package com.zoho.desk.asap.kb.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBPrevNextArticlesList
import com.zoho.desk.asap.kb.entities.KBArticleEntity

class KBPrevNextArticlesHandler(
    private val repository: KbRepository,
    private val onSuccess: (articles: List<KBArticleEntity>, navigateToArticles: Boolean, shouldNavigateToArticles: Boolean) -> Unit,
    private val onFailure: (exception: ZDPortalException) -> Unit
) : ZDPortalCallback.KBPrevNextArticlesCallback {
    override fun onArticlesDownloaded(prevNextArticlesList: KBPrevNextArticlesList?) {
        val articles = ArrayList<KBArticleEntity>()
        var offset = 0
        val previousCount = prevNextArticlesList?.previousArticles?.size ?: 0
        val nextCount = prevNextArticlesList?.nextArticles?.size ?: 0
        // With more than two on each side the window keeps the last two previous, e.g. 6 and 4
        // give offset 4, so two previous and three next.
        if (previousCount > 2) {
            offset = if (nextCount > 2) {
                previousCount - 2
            } else {
                // With two or fewer next, the window fills from the end of previous, e.g. 7 and 1
                // give offset 3: the last four previous and the one next.
                if (previousCount > 4) {
                    val remaining = 5 - nextCount
                    previousCount - remaining
                } else 0
            }
        }

        prevNextArticlesList?.let {
            val previousArticleData = repository.gson.toJson(prevNextArticlesList.previousArticles)
            val previousArticleEntityData: ArrayList<KBArticleEntity> =
                repository.gson.fromJson(previousArticleData, PreviousArticlesTypeToken().type)
            articles.addAll(previousArticleEntityData)

            val nextArticleData = repository.gson.toJson(prevNextArticlesList.nextArticles)
            val nextArticleEntityData: ArrayList<KBArticleEntity> =
                repository.gson.fromJson(nextArticleData, NextArticlesTypeToken().type)
            articles.addAll(nextArticleEntityData)
        }

        // With nothing returned, neither lambda is called.
        articles.takeIf { it.isNotEmpty() }?.let {
            onSuccess(
                it.subList(offset,
                    if ((offset + 5) > it.size)
                        it.size
                    else offset + 5),
                (previousCount + nextCount) > 5, false
            )
        }
    }

    override fun onException(exception: ZDPortalException?) {
        exception?.let {
            onFailure(it)
        }
    }

    private class PreviousArticlesTypeToken : TypeToken<ArrayList<KBArticleEntity>>()
    private class NextArticlesTypeToken : TypeToken<ArrayList<KBArticleEntity>>()
}
