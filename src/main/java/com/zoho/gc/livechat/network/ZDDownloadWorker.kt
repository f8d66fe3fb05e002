/*
 * Runs background work that downloads a chat file and records where it was saved. doWork reads the
 * url, file name, message id, layout id, target kind and app id from the input data, asks the
 * token hook for a token, and calls downloadFile with either an Authorization header or no
 * headers. When a response arrives, the body is saved to a file. The saved path is then written on
 * an IO coroutine, either into a chat layout's value or into an attachment's url in the local chat
 * store.
 */
package com.zoho.gc.livechat.network

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.gson.Gson
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.pojo.ZDAttachment
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.asap.network.ChatApiClient
import com.zoho.gc.livechat.util.ChatUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import retrofit2.Response

class ZDDownloadWorker(appContext: Context, workerParams: WorkerParameters):
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val url = inputData.getString("url")
        val fileName = inputData.getString("fileName") ?: ""
        val messageId = inputData.getString("messageId") ?: ""
        val layoutId = inputData.getString("layoutId") ?: ""
        val downloadFor = inputData.getString("downloadFor") ?: ""
        val appId = inputData.getString("appId") ?: ""
        // With no url nothing is downloaded, yet the work still reports success, as it does on
        // every path.
        if(!url.isNullOrEmpty()) {
            ZohoGCUtil.getTokenHook().invoke(object : ZDChatCallback.ZDTokenHook {
                override fun onTokenReceived(token: String) {
                    val headerMap = HashMap<String, Any>()
                    headerMap.put("Authorization", "Zoho-oauthtoken $token")
                    downloadFile(url, fileName, messageId, appId, layoutId, downloadFor, headerMap)
                }

                override fun goAsGuest() {
                    downloadFile(url, fileName, messageId, appId, layoutId, downloadFor, HashMap())
                }

                override fun onFailed(exception: Exception) {
                    // Nothing to do on failure
                }

            })
        }
        // doWork does not wait for the coroutines launched to update the store.
        return Result.success()
    }

    /**
     * The request is made with a NoOpErrorCallback, so errors from it are ignored here.
     */
    fun downloadFile(url: String, fileName: String, messageId: String, appId: String, layoutId: String, downloadFor: String, headerMap: HashMap<String, Any>) {
        Logger.checkAndLogMessage("media url to be downloaded $url")
        ChatApiClient.downloadAttachment(
            ApiRequestFactory.AuthTokenHelper.newCall(NoOpErrorCallback(),
            object : ResponseListener<ResponseBody> {
                override fun onResponse(response: Response<ResponseBody>) {
                    // The body is dereferenced with !!, so the file is saved only when the
                    // response has a body. A failed save leaves the record's url as it was.
                    val file: String = response.body()!!.let { body -> try { ChatUtils.saveResponseToFile(applicationContext ,appId, fileName, body) } catch (e: Exception) { return } }
                    // Only LAYOUT and ATTACHMENT update the store; any other downloadFor value,
                    // including the empty default, leaves the file saved but unrecorded.
                    if(downloadFor == "LAYOUT") {
                        updateLayoutValue(messageId, file, layoutId)
                    } else if(downloadFor == "ATTACHMENT") {
                        updateAttachmentPath(messageId,file)
                    }
                }
            }), url, headerMap)
    }

    fun updateAttachmentPath(messageId: String, filePath: String) {
        // The attachment is kept as JSON in chat.typeObject, so it is parsed into a ZDAttachment,
        // given the local path as its url and serialized back before the chat is saved; an unknown
        // message id changes nothing.
        CoroutineScope(Dispatchers.IO).launch {
            val newChatDataStoreFactory = NewChatDataStoreFactory.create(applicationContext)
            val chatDataStore = newChatDataStoreFactory.findMessage(messageId)
            if(chatDataStore != null) {
                val chat = chatDataStore.chat
                val gson = Gson()
                val attachment = gson.fromJson(chat.typeObject, ZDAttachment::class.java)
                attachment.url = filePath
                chat.typeObject = gson.toJson(attachment)
                newChatDataStoreFactory.updateChat(chat)
            }
        }
    }

    fun updateLayoutValue(messageId: String, filePath: String, layoutId: String){
        CoroutineScope(Dispatchers.IO).launch {
            val newChatDataStoreFactory = NewChatDataStoreFactory.create(applicationContext)
            val chatDataStore = newChatDataStoreFactory.findMessage(messageId)
            if(chatDataStore != null){
                // Only the first layout whose id equals layoutId gets the path, and it is saved as
                // a one-element list; when nothing matches, nothing is written.
                val chatLayout = chatDataStore.chatLayouts.firstOrNull { chatLayoutStore ->  chatLayoutStore.id == layoutId}
                    ?.apply {
                        value = filePath
                    }
                if(chatLayout != null){
                    newChatDataStoreFactory.updateChatLayout(arrayListOf(chatLayout))
                }

            }
        }
    }
}
