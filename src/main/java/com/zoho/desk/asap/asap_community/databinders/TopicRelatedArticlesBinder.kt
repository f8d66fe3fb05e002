/*
 * Loads up to five knowledge-base articles related to one community topic, in the current
 * language, for the shared related-articles base binder. The base binder calls
 * fetchRelatedArticles, which sets display flags and then passes the request to
 * ZDPortalCommunityAPI. ArticlesCallbackAdapter relays the API result to the onSuccess and
 * onFailure callbacks it is given.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.asap_community.repositorys.ArticlesCallbackAdapter
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.RelatedArticlesBaseBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import java.util.HashMap

class TopicRelatedArticlesBinder(c: Context, private val topicId : String, onLoaded : (() -> Unit)) : RelatedArticlesBaseBinder(c,onLoaded) {
    private val repository = CommunityRepository.factory.getInstance(context)
    override fun fetchRelatedArticles(
        visitor: String?,
        onSuccess: (KBArticlesList?) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // These flags are set on every fetch, before the request is made, so they are in place
        // whenever results come back.
        isHideSideMenu = true
        lastArticlePattern = "lastArticlePattern"
        val optionalParams = HashMap<String, String>()
        optionalParams["limit"] = "5"
        // The locale is read from the shared DeskCommonUtil instance at request time, so a
        // language change applies to the next fetch.
        optionalParams["locale"] = DeskCommonUtil.getInstance().language
        ZDPortalCommunityAPI.getRelatedArticlesWithTopic(
            topicId, ArticlesCallbackAdapter(onFailure, onSuccess),optionalParams
        )
    }
}
