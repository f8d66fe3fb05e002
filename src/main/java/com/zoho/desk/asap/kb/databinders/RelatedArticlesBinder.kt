/*
 * Supplies related articles for one article to the shared related-articles binder and reports taps
 * on them. fetchRelatedArticles first sets the side-menu flag and the last-pattern key on the
 * base. It then requests at most five related articles in the article's locale, with
 * KBArticlesListCallback adapting the API callback. Opening an article runs onArticleClicked
 * before logging a click event with the selected article's id and title.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.common.databinders.RelatedArticlesBaseBinder
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.asap.kb.repositorys.KBArticlesListCallback
import com.zoho.desk.asap.kb.repositorys.KbRepository
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData

internal class RelatedArticlesBinder(
    c: Context,
    private val articleId:String,
    private val articleLocale:String,
    private val hideSideMenu:Boolean,
    private val onArticleClicked: () -> Unit,
    onLoaded: () -> Unit
) : RelatedArticlesBaseBinder(c,onLoaded) {

    private val kbRepository = KbRepository(c)

    override fun fetchRelatedArticles(
        query: String?,
        onSuccess: (articlesList: KBArticlesList?) -> Unit,
        onFailure: (portalException: ZDPortalException) -> Unit
    ) {

        isHideSideMenu = hideSideMenu
        lastArticlePattern = "lastArticlePattern"
        val kbHash = hashMapOf<String, String>()
        kbHash["locale"] = articleLocale
        kbHash["limit"] = "5"
        // A null exception on the failure path is replaced with a ZDPortalException built here, so
        // onFailure always gets a non-null value.
        ZDPortalKBAPI.getRelatedArticles(articleId,articleLocale,KBArticlesListCallback({ onFailure(it ?: ZDPortalException(106, "Server exception")) }, onSuccess),kbHash)
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when(actionKey){
            "openArticleDetail" -> {
                onArticleClicked()
                triggerAnEvent(ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS,
                    ZDeskEvents.Event.CLICK,
                    ZDeskEvents.SourceOfTheEvent.KB_RELATED_ARTICLES,
                    ZDeskEvents.ActionName.KB_ARTICLE_CLICK,
                    selectedArticle?.id,
                    selectedArticle?.title)
            }
        }
    }

}
