/*
 * Wraps the injected BotApi so callers pass in a callback and parameter maps and get asynchronous
 * calls: one loads label resources, one sends a message tagged with a session id, and one creates
 * a session. Each method builds or extends a query map and then enqueues the call, so results
 * arrive only through the given callback.
 */
package com.zoho.gc.livechat.asZia.network

import com.zoho.desk.conversation.pojo.resources.ZDResources
import com.zoho.gc.livechat.network.ApiCallback
import com.zoho.gc.livechat.network.ApiResponseCallback
import com.zoho.gc.livechat.pojo.ZDGCSession
import java.util.Hashtable

class ChatNetworkService(private val networkApi: BotApi) {

    fun fetchLabels(callback: ApiCallback<ZDResources>, headerMap: HashMap<String, Any>) {
        // Language and type are fixed here, so only the headers differ between calls.
        val queryParams = HashMap<String, Any>().apply {
            put("language", "en_us")
            put("type", "labels")
        }
        networkApi.getResources(queryParams, headerMap).enqueue(callback)
    }

    fun fetchSession(
        callback: ApiResponseCallback<Hashtable<String, Any>>,
        sessionId: String,
        queryParams: HashMap<String, Any>,
        bodyParams: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ) {
        // This writes into the caller's own map, so the sessionId key stays in it after the call.
        queryParams["sessionId"] = sessionId
        networkApi.sendMessage(queryParams, bodyParams, headerMap).enqueue(callback)
    }

    fun fetchSessionData(
        callback: ApiResponseCallback<ZDGCSession>,
        queryParams: HashMap<String, Any>,
        bodyParams: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ) {
        networkApi.createSession(queryParams, bodyParams, headerMap).enqueue(callback)
    }
}
