/*
 * Wraps ChatApi calls for a chat session: creating it, sending chat, updating session variables,
 * skipping, and uploading attachments. Each method builds one call and enqueues it with the given
 * callback, so results arrive asynchronously. Only uploadAttachment returns its call, which lets
 * the caller keep a handle on an upload in progress. sendChat and skipSession write the session id
 * into the caller's own query map. The other methods either pass the maps through unchanged or
 * build fresh ones.
 */
package com.zoho.gc.livechat.asService.network

import com.zoho.gc.livechat.network.FileRequestBody.ProgressListener as ChatFileListener
import com.zoho.gc.livechat.network.ApiResponseCallback
import com.zoho.gc.livechat.network.FileRequestBody
import com.zoho.gc.livechat.util.ActivityFinishingCallback
import com.zoho.gc.livechat.pojo.ZDGCSession
import com.zoho.gc.livechat.pojo.ZDNewGCAttachment
import java.util.Hashtable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import java.io.File

class SessionApiClient(
    val networkInterface: ChatApi
) {

    fun createSession(
        callback: ApiResponseCallback<ZDGCSession>,
        queryParams: HashMap<String, Any>,
        bodyParams: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ) {
        val request =
            networkInterface.createSession(
                queryParams,
                bodyParams,
                headerMap
            )
        request.enqueue(callback)
    }

    fun sendChat(
        callback: ApiResponseCallback<Hashtable<String, Any>>,
        sessionId: String,
        queryParams: HashMap<String, Any>,
        bodyParams: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ) {
        // This changes the caller's map, so the key is still there after the call. Any sessionId
        // already in the map is replaced.
        queryParams["sessionId"] = sessionId
        val request =
            networkInterface.sendChat(
                queryParams,
                bodyParams,
                headerMap
            )
        request.enqueue(callback)
    }

    fun updateSessionVariables(
        callback: ActivityFinishingCallback,
        gcId: String,
        orgId: String,
        sessionId: String,
        bodyParams: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ) {
        // This builds a new query map, so nothing the caller holds is changed. The bot id comes
        // from gcId.
        val queryParams = hashMapOf<String, Any>(
            "botId" to gcId,
            "orgId" to orgId,
            "sessionId" to sessionId
        )
        val request =
            networkInterface.updateSessionVariables(
                queryParams,
                bodyParams,
                headerMap
            )
        request.enqueue(callback)
    }

    fun skipSession(
        callback: ApiResponseCallback<Hashtable<String, Any>>,
        sessionId: String,
        queryParams: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ) {
        // Like sendChat, this writes into and overwrites the caller's queryParams map.
        queryParams["sessionId"] = sessionId
        val request =
            networkInterface.skipSession(queryParams, headerMap)
        request.enqueue(callback)
    }

    fun uploadAttachment(
        callback: ApiResponseCallback<ZDNewGCAttachment>,
        orgId: String,
        sessionId: String,
        file: File,
        queryParam: HashMap<String, Any>,
        listener: ChatFileListener,
        headerMap: HashMap<String, Any>
    ): Call<*> {
        // The caller's parameters are added last and override the defaults
        val queryParams = hashMapOf<String, Any>()
        queryParams["sessionId"] = sessionId
        queryParams["orgId"] = orgId
        queryParams["attachmentType"] = "inference"
        queryParams.putAll(queryParam)
        // The file is wrapped together with the listener so upload progress can be reported while
        // the body is written.
        val requestFile: RequestBody = FileRequestBody(file, listener)
        // The part is sent under the form field "file", using the file's own name as the filename.
        val body: MultipartBody.Part = MultipartBody.Part.createFormData(
            "file",
            file.name,
            requestFile
        )
        val request =
            networkInterface.uploadAttachment(
                body,
                queryParams,
                headerMap
            )
        request.enqueue(callback)
        // This is the same call that was just enqueued.
        return request
    }
}
