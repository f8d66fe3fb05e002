/*
 * Keeps the details of one requested article: when the reported URL matches the requested one, it
 * stores them in the shared article map so later lookups hit the cache, then sends them to the
 * callback.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.ZDArticleMeta
import com.zoho.gc.gc_base.ZDChatCallback

import java.util.HashMap

// Caches the details of the requested article and passes them on to the callback
class ArticleCallback(
    private val queryUrl: String,
    private val articleMap: HashMap<String, ZDArticleMeta>,
    private val callback: (HashMap<String, Any>) -> Unit
): ZDChatCallback.ZDAsapHook.ZDArticleSuccess {

    override fun onSuccess(articleUrl: String, title: String, description: String) {
        // Reports for any other URL are ignored, and the callback is not called for them.
        if (articleUrl == queryUrl) {
            articleMap[queryUrl] = ZDArticleMeta(articleUrl, title, description)
            val result = hashMapOf<String, Any>(
                "articleUrl" to articleUrl,
                "title" to title,
                "description" to description
            )
            callback(result)
        }
    }
}
