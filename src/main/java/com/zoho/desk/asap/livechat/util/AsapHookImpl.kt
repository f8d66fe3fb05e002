/*
 * Implements the chat library's ASAP hook. Article, chat and ticket requests go to the replaceable
 * actions in ZDLiveChatSetup.customFunctions, article details are fetched through the portal KB
 * API, and live-chat state is read from stored preferences.
 */
package com.zoho.desk.asap.livechat.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.gc.gc_base.ZDChatCallback

class AsapHookImpl(val context: Context): ZDChatCallback.ZDAsapHook {

    override fun showKbDetails(activity: Activity, permaLink: String) {
        // customFunctions is read on each call, so a value assigned there later applies to later
        // requests.
        ZDLiveChatSetup.customFunctions.openKbAction.invoke(activity, permaLink)
    }

    override fun showSaleIqChat(activity: Activity) {
        ZDLiveChatSetup.customFunctions.showSaleIqChat.invoke(activity)
    }

    override fun showSubmitTicket(activity: Activity, s: String, s1: String?, zdTicketSuccess: ZDChatCallback.ZDAsapHook.ZDTicketSuccess) {
        ZDLiveChatSetup.customFunctions.showSubmitTicket.invoke(activity, s, s1, zdTicketSuccess)
    }

    override fun getArticleDetails(
        articleLink: String,
        onSuccess: ZDChatCallback.ZDAsapHook.ZDArticleSuccess
    ) {
        val params = HashMap<String, Any?>()
        // The !! on path throws if the link has no path.
        val uri = Uri.parse(articleLink)
        uri.path!!.let {
            // Only a path containing "/articles/" yields a permalink, taken from its last segment.
            // For example, "/kb/articles/reset-password" gives "reset-password"; any other link
            // leaves params empty.
            if(it.contains("/articles/")) {
                val permLink = uri.pathSegments[uri.pathSegments.size-1]
                params["permalink"] = permLink
            }
        }
        // The handler keeps articleLink so the success hook gets back the exact link it asked
        // about.
        ZDPortalKBAPI.getArticleDetailsWithPermalink(ArticleDetailsHandler(onSuccess, articleLink), params)
    }

    override fun isSaleIqEnabled(): Boolean {
        return ZohoDeskPrefUtil.getInstance(context).isLiveChatInitiated
    }
}
