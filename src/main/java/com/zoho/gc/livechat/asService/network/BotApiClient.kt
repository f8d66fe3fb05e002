/*
 * Wraps EmbedApi calls that load bot or flow setup and label resources. Each method builds its
 * query map and creates the call. It then enqueues the call with the caller's callback, so results
 * arrive asynchronously and nothing is returned.
 */
package com.zoho.gc.livechat.asService.network

import com.zoho.desk.conversation.pojo.resources.ZDGCBOT
import com.zoho.gc.livechat.network.ApiCallback
import com.zoho.gc.livechat.pojo.ZDGCInfo

class BotApiClient(
    val networkInterface: EmbedApi
) {

    fun fetchBotInfo(
        callback: ApiCallback<ZDGCInfo>,
        orgId: String,
        botId: String,
        headerMap: HashMap<String, Any>
    ) {
        // The org id is the only query parameter. The bot id goes to getWidgetEmbed as a separate
        // argument.
        val queryParams = hashMapOf<String, Any>(
            "orgId" to orgId
        )
        val request = networkInterface.getWidgetEmbed(
            botId,
            queryParams,
            headerMap
        )
        request.enqueue(callback)
    }

    fun fetchLabels(
        callback: ApiCallback<ZDGCBOT>,
        headerMap: HashMap<String, Any>
    ) {
        // Labels are always asked for in en_us, and no org id is sent.
        val queryParams = hashMapOf<String, Any>(
            "language" to "en_us",
            "type" to "labels"
        )
        val request = networkInterface.getStaticResources(queryParams, headerMap)
        request.enqueue(callback)
    }

    fun fetchFlow(
        callback: ApiCallback<ZDGCInfo>,
        orgId: String,
        flowId: String,
        headerMap: HashMap<String, Any>
    ) {
        val queryParams = hashMapOf<String, Any>(
            "orgId" to orgId
        )
        // This has the same shape as fetchBotInfo, but calls the flow endpoint with a flow id.
        val request = networkInterface.getFlowEmbed(
            flowId,
            queryParams,
            headerMap
        )
        request.enqueue(callback)
    }
}
