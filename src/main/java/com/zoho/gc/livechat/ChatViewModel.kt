/*
 * Base view model for a live chat screen. It keeps the current session id and message lists in
 * LiveData, and runs message loading and session saving on the IO dispatcher. It tracks
 * file-upload calls by message id so they can be cancelled. Subclasses build the upload call and
 * deliver events, and upload progress and errors reach the screen through dispatchEvent. Companion
 * helpers check input length, build the next message payload from the last one, filter table
 * columns by id, and fetch an Authorization header before running a request.
 */
package com.zoho.gc.livechat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.database.LocalDataSource
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ErrorCallback
import com.zoho.gc.livechat.network.FileRequestBody
import com.zoho.gc.livechat.util.ZDGCSessionInfo

import java.io.File
import java.util.Date
import java.util.HashMap
import java.util.Hashtable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call

abstract class ChatViewModel(
    val newChatDataStore: NewChatDataStoreInterface,
    val chatLocalDataSource: ZDChatLocalDataStore,
    var localDataSource: LocalDataSource
) : ViewModel() {
    /**
     * Holds the time each throttled call is scheduled to run, not when it was requested. Only
     * computeThrottleDelay reads or writes it.
     */
    private var lastThrottleTime = 0L
    val sessionIdLiveData = MutableLiveData<String>()
    val sessionInfoLiveData = MutableLiveData<ZDGCSessionInfo>()
    val messagesLiveData = MutableLiveData<ArrayList<Message>>()
    val lastMessageLiveData = MutableLiveData<Message>(Message())
    val pendingMessagesLiveData = MutableLiveData<ArrayList<Message>>(ArrayList())
    var sessionId: String = ""
        // Each new session id is posted, so the fragment shows the chat of that session.
        set(value) {
            field = value
            sessionIdLiveData.postValue(value)
        }
    /**
     * Keyed by message id. uploadFile adds an entry and cancelCall removes it.
     */
    val activeCalls = hashMapOf<String, Call<*>>()
    protected var messages = arrayListOf<Message>()
    /** Events run one at a time, in the order dispatched: each reads a message's layouts and writes them back. */
    protected val events = Dispatchers.IO.limitedParallelism(1)

    /**
     * Fire and forget: the save runs on IO and nothing reports when it finishes.
     */
    fun saveSession(session: ZDGCSessionEntity) {
        viewModelScope.launch(Dispatchers.IO) { localDataSource.saveSession(session) }
    }

    /**
     * setMessage runs on the IO coroutine, and only when a message is found; if none is found,
     * nothing is called.
     */
    fun findMessageById(messageId: String, setMessage: (Message) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val msg = newChatDataStore.findMessage(messageId)
            msg?.let { setMessage(it) }
        }
    }

    fun loadMessageList(appId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val list = newChatDataStore.getMessageList(sessionId, appId)
            // The list is copied into a new ArrayList before it is posted.
            viewModelScope.launch(Dispatchers.Main) { messagesLiveData.postValue(list.toCollection(ArrayList())) }
        }
    }

    fun updateSessionId(sessionId: String) {
        this.sessionId = sessionId
    }

    fun uploadFile(file : File, message: Message, headerMap: HashMap<String, Any>) {
        // A missing file returns at once: no call is made and no event is sent.
        if(!file.exists()) return
        val call = createUploadCall(file, message, object:FileRequestBody.ProgressListener {
            override fun onProgress(progress: Int) {
                // Progress is sent only while the message id is still in activeCalls, so once
                // cancelCall removes it, progress events stop.
                if(activeCalls.containsKey(message.chat.messageId)) {
                    val map: HashMap<String, Any> = hashMapOf("progress" to progress, "path" to file.absolutePath)
                    // Progress events use the view model's current sessionId, while the error
                    // branch uses the message's own session id.
                    dispatchEvent(sessionId, message.chat.messageId, "onFileUpload", map)
                }
            }
        }, headerMap, object:ErrorCallback {
            override fun onError(exception: Exception) {
                val map = hashMapOf<String, Any>("errorMessage" to ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SOMETHING_WENT_WRONG))
                dispatchEvent(message.chat.sessionId, message.chat.messageId, "onError", map)
            }

        })
        // If createUploadCall returns null, nothing is stored, and cancelCall later has nothing to
        // cancel for this message.
        call?.let { activeCalls[message.chat.messageId] = it }
    }

    /**
     * Subclasses build and start the request, calling fileListener with progress and
     * failureListener on errors.
     */
    protected abstract fun createUploadCall(file : File, message: Message, fileListener : FileRequestBody.ProgressListener, headerMap: HashMap<String, Any>, failureListener: ErrorCallback) : Call<*>?

    fun cancelCall(messageId: String?) {
        // The entry is removed and the call cancelled only when the call is not already cancelled.
        // An already cancelled call stays in the map.
        if (activeCalls.containsKey(messageId)) {
            val call : Call<*>? = activeCalls[messageId]
            if(call?.isCanceled == false) {
                activeCalls.remove(messageId)
                call?.cancel()
            }
        }
    }

    /**
     * The events sent here are "onFileUpload", with progress and path, and "onError", with
     * errorMessage.
     */
    abstract fun dispatchEvent(sessionId: String, messageId: String, event: String, params: HashMap<String, Any>)

    /** Spaces successive calls at least 700 ms apart and returns how long to wait. */
    fun computeThrottleDelay(): Long {
        // Example: lastThrottleTime is 1000 and now is 1200, so delay is 500 and lastThrottleTime
        // becomes 1700. A call at 1300 then waits 1100 and moves it to 2400. A call at 3000 waits
        // 0.
        val now = Date().time
        val delay = ((lastThrottleTime + 700L) - now).takeIf { it > 0L } ?: 0L
        lastThrottleTime = now + delay
        return delay
    }

    companion object {
        fun getValidationError(contentType: String, inputValue: String): String {
            // Limits are 1000 for TEXT, 254 for EMAIL, 3000 for URL and 200 for any other type. An
            // empty string means the input is valid, so a 201-char value of an unlisted type gets
            // the text-length label.
            val maxLength : Int?
            var error : String? = null
            when(contentType) {
                "TEXT" -> {
                    maxLength = 1000
                    if(inputValue.length > maxLength) error = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_LENGTH_VALIDATION)
                }
                "EMAIL" -> {
                    maxLength = 254
                    if(inputValue.length > maxLength) error = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.EMAIL_LENGTH_VALIDATION)
                }
                "URL" -> {
                    maxLength = 3000
                    if(inputValue.length > maxLength) error = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.URL_LENGTH_VALIDATION)
                }
                else -> {
                    maxLength = 200
                    if(inputValue.length > maxLength) error = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_LENGTH_VALIDATION)
                }
            }
            return error ?: ""
        }

        /**
         * Builds the message that follows lastMessage. If the last id is "41" and its index is 3,
         * the result has id "42" and index 4. A non-numeric message id makes toLong throw
         * NumberFormatException.
         */
        fun buildMessagePayload(lastMessage: Message, type: String, typedObject: String, direction: String): Hashtable<String, Any?> {
            val obj = Hashtable<String, Any?>()
            val gson = Gson()
            obj.put("status", "SUBMITTED")
            obj.put("displayMessage", "")
            lastMessage.chat.index?.let{
                obj.put("index", it + 1)
            }
            obj.put("type", type)

            val actor = HashMap<String, Any?>()
            actor.put("photoUrl", lastMessage.actor?.photoUrl ?: "")
            // For inbound messages, service and type are forced to the end-user values. Otherwise
            // they are copied from the last actor.
            actor.put("service", if(direction == "in") "IM_TALK" else lastMessage.actor?.service ?: "")
            actor.put("name", lastMessage.actor?.name ?: "")
            actor.put("id", (lastMessage.actor?.id ?: "") + "_")
            actor.put("type", if(direction == "in") "END_USER" else lastMessage.actor?.type ?: "")
            obj.put("actor", actor)
            obj.put("createdTime", lastMessage.chat.createdTime)

            // typedObject is parsed from JSON into a map and stored under the lowercased type, so
            // type "TEXT" gives the key "text".
            obj.put(type.lowercase(), gson.fromJson(typedObject, Map::class.java))
            obj.put("direction", direction)
            obj.put("id", (lastMessage.chat.messageId.toLong() + 1L).toString())
            return obj
        }

        /**
         * Shorthand for the inbound direction "in".
         */
        fun ChatViewModel.buildInboundPayload(lastMessage: Message, type: String, typedObject: String) =
            buildMessagePayload(lastMessage, type, typedObject, "in")

        /**
         * Collects every column whose id is in ids, from all rows, into one output row. Example:
         * row A has c1 and c2, row B has c3, and ids are [c1, c3]. The result is one row with
         * columns [c1, c3] and arrangement B, because each match overwrites the arrangement. With
         * no match, the result is {"rows":[{"columns":[]}]}. Missing keys throw JSONException.
         */
        fun buildFilteredRows(message: Message, ids: List<Any?>): JSONObject {
            val typeJson = JSONObject(message.chat.typeObject)
            val rows = typeJson.getJSONArray("rows")
            val rowCount = rows.length()
            val responseObj = JSONObject()
            val rowsJson = JSONArray()
            val colsJson = JSONArray()
            val rowJson = JSONObject()
            rowsJson.put(0, rowJson)
            rowJson.put("columns", colsJson)
            responseObj.put("rows", rowsJson)
            if (rowCount > 0) {
                for (i in 0 until rowCount) {
                    val cols = rows.getJSONObject(i).getJSONArray("columns")
                    val arrangement = rows.getJSONObject(i).getString("arrangement")
                    val colCount = cols.length()
                    if (colCount > 0) {
                        for (j in 0 until colCount) {
                            val col = cols.getJSONObject(j)
                            // ids is matched against String ids, so non-string entries never
                            // match.
                            if (ids.contains(col.getString("id"))) {
                                rowJson.put("arrangement", arrangement)
                                colsJson.put(colsJson.length(), col)
                            }
                        }
                    }
                }
            }
            return responseObj
        }

        /**
         * On a token, makeCall gets an "Authorization: Zoho-oauthtoken <token>" header. A guest
         * gets an empty map. On failure, makeCall is never run.
         */
        fun withAuthToken(makeCall: (headerMap: HashMap<String, Any>) -> Unit) {
            ZohoGCUtil.getTokenHook().invoke(object: ZDChatCallback.ZDTokenHook {
                override fun onTokenReceived(token: String) {
                    val map = HashMap<String, Any>()
                    val headerVal = "Zoho-oauthtoken $token"
                    map["Authorization"] = headerVal
                    makeCall(map)
                }
                override fun goAsGuest() {
                    makeCall(HashMap())
                }
                override fun onFailed(exception: Exception) {}
            })
        }
    }
}
