/*
 * Turns a downloaded knowledge-base article into a KBArticleEntity and reports it through the
 * success or failure lambdas. A null article fails with code 106. So does an article whose root
 * category is missing from the saved root-category ids, when those ids are set. Other articles are
 * copied into an entity and upserted by id and locale unless their answer is large. Stored
 * articles are then read back from the database before onSuccess.
 */
package com.zoho.desk.asap.kb.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.kb.entities.KBArticleEntity

internal class ArticleDetailsHandler(
    private val repository: KbRepository,
    private val onSuccess: (kbArticleEntity: KBArticleEntity) -> Unit,
    private val onFailure: (ZDPortalException) -> Unit
) : ZDPortalCallback.ArticleDetailsCallback {

    override fun onArticleDetailsDownloaded(kbArticle: KBArticle?) {
        if (kbArticle == null) {
            onFailure.invoke(ZDPortalException(106, "Server exception"))
            return
        }
        val kbRootCategIds = repository.prefUtil.kbRootCategIds
        if (kbRootCategIds != null
            && !kbRootCategIds.contains(kbArticle.rootCategoryId)
        ) {
            onFailure(ZDPortalException(106, "Server exception"))
            return
        }
        val answer = kbArticle.answer
        // Integer division by 1,024,000: 1,500,000 answer bytes give 1 and the article is stored,
        // while 2,100,000 bytes give 2, which exceeds 1.8 and skips storage. A null answer counts
        // as 0.
        val volume = if (answer != null) answer.toByteArray().size.toLong().div(1024000) else 0L
        // Articles with a very large answer are returned without being stored locally.
        val saveArticle = if (volume > 1.8) false else true
        val gson = repository.gson
        // A JSON round trip copies the matching fields of the response into a new entity.
        var ticketArticleEntity =
            gson.fromJson<KBArticleEntity>(
                gson.toJson(kbArticle),
                KBArticleEntity::class.java
            )
        ticketArticleEntity.setCategoryName(kbArticle.category.name)
        if (saveArticle) {
            val database = repository.database
            val oldArticle = database.kbArticleDAO().getArticle(ticketArticleEntity.id, kbArticle.locale)
            if (oldArticle != null) {
                // Reusing the stored rowId makes the update hit the existing row for this id and
                // locale instead of adding a second one.
                ticketArticleEntity.rowId = oldArticle.rowId
                database.kbArticleDAO().updateArticle(ticketArticleEntity)
            } else {
                database.kbArticleDAO().insertArticle(ticketArticleEntity)
            }
            // Read back so the caller gets the row as the database now holds it.
            ticketArticleEntity = repository.database.kbArticleDAO().getArticle(kbArticle.id, kbArticle.locale)
        }
        onSuccess.invoke(ticketArticleEntity)
    }

    override fun onException(zdPortalException: ZDPortalException) {
        onFailure.invoke(zdPortalException)
    }
}
