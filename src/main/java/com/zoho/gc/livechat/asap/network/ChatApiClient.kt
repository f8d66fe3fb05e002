/*
 * Builds Retrofit requests for a live chat backend through the ImtalkApi interface and enqueues
 * each one asynchronously. The companion holds one shared client whose service is bound to the
 * domain read from ZohoGCUtil when that client is built. Each request method fills a query map
 * with the app and integration org identifiers plus an "action" value that selects the operation,
 * then enqueues the call with the caller's ApiResponseCallback cast to the response type for that
 * operation. Attachment downloads instead build a new Retrofit client for each call, pointed at
 * the attachment's own host. Results and failures reach the caller only through the callback.
 */
package com.zoho.gc.livechat.asap.network

import com.zoho.desk.conversation.pojo.resources.ZDTimeZone
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.network.FileRequestBody.ProgressListener as ChatFileListener
import com.zoho.gc.livechat.network.ApiResponseCallback
import com.zoho.gc.livechat.network.DomainInterceptor
import com.zoho.gc.livechat.network.FileRequestBody
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import com.zoho.gc.livechat.pojo.ZDGCChat
import com.zoho.gc.livechat.pojo.ZDGCConversation
import com.zoho.gc.livechat.pojo.ZDGCSession

import java.io.File
import java.net.URL
import java.util.Hashtable

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import com.zoho.gc.livechat.pojo.ZDGCFile
import com.zoho.desk.conversation.pojo.resources.ZDResources
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class ChatApiClient {
    /**
     * getInstance always returns the one object created here, so the domain is read once; a domain
     * set after that object is built does not affect it.
     */
    companion object InstanceHolder {
        private val instance = ChatApiClient()
        fun getInstance(): ChatApiClient {
            return instance
        }

        @JvmStatic
        fun downloadAttachment(
                callback: ApiResponseCallback<*>,
                attachmentUrl: String,
                headerMap: HashMap<String, Any>) {
            val baseUrl: String?

            // The attachment may live on another host, so the base URL is taken from the attachment URL itself
            baseUrl = try {
                val urlToVisit = URL(attachmentUrl)
                urlToVisit.protocol + "://" + urlToVisit.host
            } catch (ex: Exception){
                null
            }

            if (baseUrl != null) {
                LiveChatNetworkProvider()
                // The DomainInterceptor gets the attachment's host, not the configured chat
                // domain, so headers and routing follow the file's host.
                val client: OkHttpClient = ZohoNetworkProvider.getClientBuilder().addInterceptor(DomainInterceptor(baseUrl)).build()
                val retrofit = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(client).build()
                val chatService = retrofit.create(ImtalkApi::class.java)

                // The full attachment URL is passed with an empty query map and the caller's
                // headers. The cast to Callback<ResponseBody> is unchecked, so the callback must
                // accept a raw response body.
                chatService.getFileByUrl(attachmentUrl, HashMap(), headerMap).enqueue(callback as Callback<ResponseBody>)
            }

        }
    }

    /**
     * Shared by every instance method below and fixed to the domain chosen at construction.
     */
    private val chatService: ImtalkApi
    init {
        LiveChatNetworkProvider()
        val domain = ZohoGCUtil.getDomain()
        // ZohoGCUtil.getDomain() must return non-null before this class is first used, or
        // construction throws at the !! check.
        val client = ZohoNetworkProvider.getClientBuilder().addInterceptor(DomainInterceptor(domain!!)).build()
        val retrofit = Retrofit.Builder().baseUrl(domain).addConverterFactory(GsonConverterFactory.create()).client(client!!).build()
        chatService = retrofit.create(ImtalkApi::class.java)
    }


    /**
     * Returns the enqueued call so the caller can cancel an upload in progress. The file is sent
     * as a multipart form part, and the response is parsed as ZDGCFile.
     */
    fun uploadAttachment(
        callback: ApiResponseCallback<*>,
        appId: String,
        integOrgId: String,
        integOrgType: String,
        sessionId: String,
        file: File,
        queryParam: HashMap<String, Any>,
        listener: ChatFileListener,
        headerMap: HashMap<String, Any>): Call<*> {

        val queryMap = HashMap<String, Any>()
        queryMap["sessionId"] = sessionId
        queryMap["appId"] = appId
        queryMap["integOrgId"] = integOrgId
        queryMap["integOrgType"] = integOrgType
        queryMap["action"] = "attach"
        // Caller parameters are merged last and win on key clashes: a queryParam containing
        // action=x replaces "attach" with x.
        queryMap.putAll(queryParam)

        var curPartName = "file"
        // FileRequestBody wraps the file so the listener can observe upload progress. The part is
        // named "file" and carries the file's own name.
        var fileBody = FileRequestBody(file, listener)
        val filePart = MultipartBody.Part.createFormData(curPartName, file.name, fileBody)
        val call = chatService.uploadFile(filePart, queryMap, headerMap)
        call.enqueue(callback as Callback<ZDGCFile>)
        return call

    }

    /**
     * Requests label resources for a language. Version is sent only when it is positive: 0 omits
     * the key, and 3 sends version=3.
     */
    fun getLabels(
        callback: ApiResponseCallback<*>,
        appId: String,
        integOrgId: String,
        integOrgType: String,
        version: Int,
        headerMap: HashMap<String, Any>,
        language: String) {

        val queryMap = HashMap<String, Any>()
        queryMap["appId"] = appId
        queryMap["integOrgId"] = integOrgId
        queryMap["integOrgType"] = integOrgType
        queryMap["action"] = "resources"
        queryMap["language"] = language
        queryMap["type"] = "labels"
        if (version > 0) {
            queryMap["version"] = version
        }
        val call = chatService.getResources(queryMap, headerMap)
        // The !! throws if getResources returns null, before the callback is registered.
        call!!.enqueue(callback as Callback<ZDResources>)
        return
    }

    /**
     * The message and session identifiers go in the query, and the rating goes in the request body
     * under "rating". The response is expected to carry no body (Callback<Void>).
     */
    fun rateMessage(
            callback: ApiResponseCallback<*>,
            appId: String,
            integOrgId: String,
            integOrgType: String,
            sessionId: String,
            messageId: String,
            rating: String,
            headerMap: HashMap<String, Any>) {

        val queryMap = HashMap<String, Any>()
        queryMap["sessionId"] = sessionId
        queryMap["appId"] = appId
        queryMap["integOrgId"] = integOrgId
        queryMap["integOrgType"] = integOrgType
        queryMap["messageId"] = messageId
        queryMap["action"] = "rate"


        var bodyParams = HashMap<String, Any>()
        bodyParams["rating"] = rating


        chatService.updateSession(queryMap, bodyParams, headerMap).enqueue(callback as Callback<Void>)
    }

    /**
     * Uses the getChat endpoint with action "skip", so the reply is parsed as a ZDGCChat rather
     * than an empty result.
     */
    fun skipMessage(
            callback: ApiResponseCallback<*>,
            appId: String,
            integOrgId: String,
            integOrgType: String,
            sessionId: String,
            messageId: String,
            headerMap: HashMap<String, Any>) {

        val queryMap = HashMap<String, Any>()
        queryMap["sessionId"] = sessionId
        queryMap["appId"] = appId
        queryMap["integOrgId"] = integOrgId
        queryMap["integOrgType"] = integOrgType
        queryMap["messageId"] = messageId
        queryMap["action"] = "skip"


        chatService.getChat(queryMap, headerMap).enqueue(callback as Callback<ZDGCChat>)
    }

    /**
     * As in uploadAttachment, the caller's queryParam is applied after the fixed keys and can
     * override sessionId, appId or action.
     */
    fun getConversation(
        callback: ApiResponseCallback<*>,
        appId: String,
        integOrgId: String,
        integOrgType: String,
        sessionId: String,
        queryParam: HashMap<String, Any>,
        headerMap: HashMap<String, Any>) {

        val queryMap = HashMap<String, Any>()
        queryMap["sessionId"] = sessionId
        queryMap["appId"] = appId
        queryMap["integOrgId"] = integOrgId
        queryMap["integOrgType"] = integOrgType
        queryMap["action"] = "conversation"
        queryMap.putAll(queryParam)


        chatService.getConversation(queryMap, headerMap).enqueue(callback as Callback<ZDGCConversation>)
    }

    /**
     * Sends no sessionId, because the session is created here. The caller's bodyParams are sent
     * unchanged and the reply is a ZDGCSession.
     */
    fun initiateSession(
        callback: ApiResponseCallback<*>,
        appId: String,
        integOrgId: String,
        integOrgType: String,
        bodyParams: HashMap<String, Any>,
        headerMap: HashMap<String, Any>) {

        val queryMap = HashMap<String, Any>()
        queryMap["appId"] = appId
        queryMap["integOrgId"] = integOrgId
        queryMap["integOrgType"] = integOrgType
        queryMap["action"] = "initiate"

        chatService.createSession(queryMap, bodyParams, headerMap).enqueue(callback as Callback<ZDGCSession>)
    }

    /**
     * Mirrors getLabels but requests type "timeZones" and parses the reply as ZDTimeZone. It
     * applies the same rule of sending the version only when it is positive.
     */
    fun getTimeZones(
        callback: ApiResponseCallback<*>,
        appId: String,
        integOrgId: String,
        integOrgType: String,
        version: Int,
        headerMap: HashMap<String, Any>,
        language: String) {

        val queryMap = HashMap<String, Any>()
        queryMap["appId"] = appId
        queryMap["integOrgId"] = integOrgId
        queryMap["integOrgType"] = integOrgType
        queryMap["action"] = "resources"
        queryMap["language"] = language
        queryMap["type"] = "timeZones"
        if (version > 0) {
            queryMap["version"] = version
        }
        val call = chatService.getTimeZone(queryMap, headerMap)
        call.enqueue(callback as Callback<ZDTimeZone>)
        return
    }

    /**
     * The transfer target travels in the body under "to". The reply is read as an untyped
     * Hashtable rather than a model class.
     */
    fun transferSession(
        callback: ApiResponseCallback<*>,
        appId: String,
        integOrgId: String,
        integOrgType: String,
        sessionId: String,
        transferTo: String,
        headerMap: HashMap<String, Any>) {

        val queryMap = HashMap<String, Any>()
        queryMap["sessionId"] = sessionId
        queryMap["appId"] = appId
        queryMap["integOrgId"] = integOrgId
        queryMap["integOrgType"] = integOrgType
        queryMap["action"] = "transfer"

        val bodyParams = HashMap<String, Any>()
        bodyParams["to"] = transferTo

        chatService.sendMessage(queryMap, bodyParams, headerMap).enqueue(callback as Callback<Hashtable<String, Any>>)
    }

    /**
     * Same endpoint and response type as initiateSession, but it includes the existing sessionId
     * and action "reinitiate".
     */
    fun reinitiateSession(
        callback: ApiResponseCallback<*>,
        appId: String,
        integOrgId: String,
        integOrgType: String,
        sessionId: String,
        bodyParams: HashMap<String, Any>,
        headerMap: HashMap<String, Any>) {

        val queryMap = HashMap<String, Any>()
        queryMap["sessionId"] = sessionId
        queryMap["appId"] = appId
        queryMap["integOrgId"] = integOrgId
        queryMap["integOrgType"] = integOrgType
        queryMap["action"] = "reinitiate"

        chatService.createSession(queryMap, bodyParams, headerMap).enqueue(callback as Callback<ZDGCSession>)
    }

    /**
     * Posts the caller's bodyParams unchanged with action "chat". The reply is read as an untyped
     * Hashtable.
     */
    fun sendChat(
        callback: ApiResponseCallback<*>,
        appId: String,
        integOrgId: String,
        integOrgType: String,
        sessionId: String,
        bodyParams: HashMap<String, Any>,
        headerMap: HashMap<String, Any> ) {

        val queryMap = HashMap<String, Any>()
        queryMap["sessionId"] = sessionId
        queryMap["appId"] = appId
        queryMap["integOrgId"] = integOrgId
        queryMap["integOrgType"] = integOrgType
        queryMap["action"] = "chat"

        chatService.postAction(queryMap, bodyParams, headerMap).enqueue(callback as Callback<Hashtable<String, Any>>)
    }


}
