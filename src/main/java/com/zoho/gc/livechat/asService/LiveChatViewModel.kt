/*
 * Runs one bot or flow chat session and turns user actions on chat messages into stored layout
 * changes and outgoing messages. On construction it fetches bot or flow info over an embed-domain
 * Retrofit client, stores the returned server URL in ApiRequestFactory, builds a chat client
 * against that URL, and then restores a stored session or starts a new one. Fetched server
 * messages are parsed into Message objects, saved on IO coroutines and posted on Main, and bot
 * info can move endChatLiveData to an end state. UI events come through dispatchEvent, and
 * handleActionWithCallback answers input-validity queries. Every network path is skipped while
 * networkService is null, so the client must be assigned before a session request can reach the
 * server.
 */
package com.zoho.gc.livechat.asService

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.database.ZDLabelEntity
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.pojo.resources.ZDGCBOT
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.ChatViewModel
import com.zoho.gc.livechat.network.ErrorCallback as ChatFailureListener
import com.zoho.gc.livechat.network.FileRequestBody.ProgressListener as ChatFileListener
import com.zoho.gc.livechat.asService.network.BotApiClient
import com.zoho.gc.livechat.asService.network.ChatApi
import com.zoho.gc.livechat.asService.network.EmbedApi
import com.zoho.gc.livechat.asService.network.SessionApiClient
import com.zoho.gc.livechat.database.LocalDataSource
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.pojo.ZDGCInfo
import com.zoho.gc.livechat.util.ChatUtils
import com.zoho.gc.livechat.util.SessionVariables
import com.zoho.gc.livechat.util.ZDGCEndChat
import com.zoho.gc.livechat.network.ApiCallback
import com.zoho.gc.livechat.network.ApiRequestFactory
import com.zoho.gc.livechat.network.DomainInterceptor
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.Hashtable

/**
 * isBot decides two things: whether info comes from fetchBotInfo or fetchFlow, and whether every
 * request map sends botOrFlowId under the key botId or flowId.
 */
class LiveChatViewModel(
    id: String,
    val isBot: Boolean,
    integOrgId: String,
    localDataSource: LocalDataSource,
    chatZDChatLocalDataSource: ZDChatLocalDataStore,
    newChatDataStore: NewChatDataStoreInterface
) : ChatViewModel(newChatDataStore, chatZDChatLocalDataSource, localDataSource) {

    /**
     * Key for the stored session lookup in restoreSession and for loadMessageList. It is also
     * passed to ChatUtils.toMessage for every parsed or built message.
     */
    internal val botOrFlowId: String = id

    /**
     * Sent as orgId in session, message, skip and upload requests, and passed to the info and flow
     * fetches in init.
     */
    private var orgId: String = integOrgId

    /**
     * Stays null until an info or flow response carries a non-empty server URL. Every method that
     * calls through it uses ?.let, so while it is null those requests are silently skipped.
     */
    var networkService: SessionApiClient? = null

    /**
     * Starts at DEFAULT. fetchMessages posts END, DELETE, RESTART or DEFAULT when the server
     * reports that the conversation ended.
     */
    val endChatLiveData = MutableLiveData(ZDGCEndChat.DEFAULT)

    /**
     * Replaced only in the bot branch of init. The flow branch leaves the default object in place,
     * and fetchMessages reads its actions list when a conversation ends.
     */
    internal var info: ZDGCInfo = ZDGCInfo()

    init {
        // Sets the inherited localDataSource, which restoreSession reads to look up the stored
        // session.
        this.localDataSource = localDataSource
        LiveChatNetworkProvider()
        // The embed client and its DomainInterceptor both use the domain from ZohoGCUtil. This
        // client is only used for the info, flow and label fetches, and never for session traffic.
        val domain = ZohoGCUtil.getDomain()
        val embedClient = ZohoNetworkProvider.getClientBuilder()
            .addInterceptor(DomainInterceptor(domain)).build()
        val embedApi = Retrofit.Builder().baseUrl(domain)
            .addConverterFactory(GsonConverterFactory.create()).client(embedClient).build()
            .create(EmbedApi::class.java)
        val botApiClient = BotApiClient(embedApi)

        // Both branches set the session server URL from the info response, when it has one, before
        // restoring the session. Only the bot branch keeps the info, which end-of-conversation
        // handling reads later.
        if (isBot) {
            botApiClient.fetchBotInfo(object : ApiCallback<ZDGCInfo>() {
                override fun onError(e: Exception) {
                    // A failed info fetch still restores the session. networkService stays null,
                    // so a stored session loads from local data and later server calls are
                    // skipped.
                    restoreSession()
                }

                override fun onResponse(response: Response<ZDGCInfo>?) {
                    // A bot response with no body or no server URL leaves networkService null and
                    // restores the session from local data, as onError does.
                    response?.body()?.takeIf { !it.serverUrl.isNullOrEmpty() }?.let {
                        info = it
                        // The URL is written to the shared ApiRequestFactory.serverUrl first and
                        // read back on the next lines, so the chat client and its interceptor are
                        // built from the stored value.
                        ApiRequestFactory.serverUrl = it.serverUrl
                        LiveChatNetworkProvider()
                        val serverUrl = ApiRequestFactory.serverUrl
                        val client = ZohoNetworkProvider.getClientBuilder()
                            .addInterceptor(DomainInterceptor(serverUrl)).build()
                        val chatApi = Retrofit.Builder().baseUrl(serverUrl)
                            .addConverterFactory(GsonConverterFactory.create()).client(client).build()
                            .create(ChatApi::class.java)
                        // The client is assigned before restoreSession runs. This lets a newly
                        // created session, started through initSession, find a client to call.
                        assignNetworkService(this@LiveChatViewModel, SessionApiClient(chatApi))
                        restoreSession()
                    } ?: restoreSession()
                }
            }, orgId, id, HashMap())
        } else {
            // Flow info is fetched with the same arguments as the bot branch, but the response is
            // not kept in info.
            botApiClient.fetchFlow(object : ApiCallback<ZDGCInfo>() {
                override fun onError(e: Exception) {
                    restoreSession()
                }

                override fun onResponse(response: Response<ZDGCInfo>?) {
                    // A missing body or server URL is handled as onError: the session is restored
                    // without a chat client.
                    if (response?.body()?.serverUrl.isNullOrEmpty()) {
                        restoreSession()
                        return
                    }
                    // The empty check above has already returned, so the empty-string fallback is
                    // never used here.
                    val url = response?.body()?.serverUrl ?: ""
                    ApiRequestFactory.serverUrl = url

                    LiveChatNetworkProvider()
                    val serverUrl = ApiRequestFactory.serverUrl
                    val client = ZohoNetworkProvider.getClientBuilder()
                        .addInterceptor(DomainInterceptor(serverUrl)).build()
                    val chatApi = Retrofit.Builder().baseUrl(serverUrl)
                        .addConverterFactory(GsonConverterFactory.create()).client(client).build()
                        .create(ChatApi::class.java)
                    assignNetworkService(this@LiveChatViewModel, SessionApiClient(chatApi))
                    restoreSession()
                }
            }, orgId, id, HashMap())
        }
        // Starts right after the info or flow request is sent, not after it finishes. The two
        // callbacks therefore arrive independently on the same embed client.
        fetchBotLabels(botApiClient)
    }

    fun setOrgId(orgId: String) {
    }

    fun setChatId(chatId: String) {
    }

    /**
     * Sends body to the current sessionId through sendChat and converts each entry of the response
     * "data" list into a Message. The empty first lambda passed to createRequest is the failure
     * handler, so a failed send produces no callback.
     */
    internal fun fetchMessages(chat: Chat, body: HashMap<String, Any>, headerMap: HashMap<String, Any>) {
        networkService?.let { api ->
            api.sendChat(ApiRequestFactory.createRequest(
                { },
                { response ->
                    response.body()?.let {
                        val messages: ArrayList<Message> = arrayListOf()
                        // The cast assumes "data" is a list of maps. A missing or differently
                        // shaped value throws inside the response callback.
                        it["data"].let {
                            it as ArrayList<LinkedTreeMap<String, Any>>
                            it.forEach {
                                val gson = Gson()
                                // A Gson round trip turns each LinkedTreeMap into the Hashtable
                                // that ChatUtils.toMessage takes.
                                val m = gson.fromJson(gson.toJson(it), Hashtable::class.java) as Hashtable<String, Any>
                                val msg = ChatUtils.toMessage(
                                    m,
                                    sessionId, botOrFlowId
                                )
                                messages.add(msg)

                                if (msg.chat.typeObject.isNotEmpty()) {
                                    // typeObject must parse as a JSON object here, or JSONObject
                                    // throws.
                                    val jsonObject = JSONObject(msg.chat.typeObject)
                                    // The end state is changed only for an EXTERNAL_INFO message
                                    // whose action is GC_CONVERSATION_ENDED, and only when info
                                    // has at least one action. The first configured action picks
                                    // the state, so an actions list starting with
                                    // "deleteConversation" posts DELETE, and any unlisted action
                                    // posts DEFAULT.
                                    if (msg.chat.type == "EXTERNAL_INFO" && jsonObject.has("action") &&
                                        jsonObject.getString("action") == "GC_CONVERSATION_ENDED" && info.properties.actions.isNotEmpty()
                                    ) {
                                        endChatLiveData.postValue(
                                            when (info.properties.actions.first().action) {
                                                "endConversation" -> {
                                                    ZDGCEndChat.END
                                                }

                                                "deleteConversation" -> {
                                                    ZDGCEndChat.DELETE
                                                }

                                                "restartConversation" -> {
                                                    ZDGCEndChat.RESTART
                                                }

                                                else -> {
                                                    ZDGCEndChat.DEFAULT
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        }

                        //insert to DB
                        for (m in messages) {
                            // Each message gets its own IO coroutine, so the saves can finish in
                            // any order. The UI post below does not wait for them.
                            CoroutineScope(Dispatchers.IO).launch {
                                DelayedMessageSaveJob(chat, m)
                            }
                        }

                        //display to UI
                        CoroutineScope(Dispatchers.Main).launch {
                            // The whole parsed list is handed to the UI job in a single post.
                            PostMessageJob(messages)
                        }
                    }
                }
            ),
                sessionId,
                HashMap<String, Any>().apply {
                    // Path values: the id under botId or flowId according to isBot, plus orgId.
                    if (isBot) put("botId", botOrFlowId) else put("flowId", botOrFlowId)
                    put("orgId", orgId)
                },
                body,
                headerMap
            )
        }
    }

    /**
     * Fetched messages are saved and shown with no end-of-conversation check, unlike fetchMessages.
     */
    fun fetchMessagesWithHeaders(chat: Chat, headerMap: HashMap<String, Any>) {
        // Uses the skipSession endpoint and sends no body, only the path map and headers.
        networkService?.let { api ->
            api.skipSession(ApiRequestFactory.createRequest(
                { },
                { response ->
                    response.body()?.let {
                        val messages: ArrayList<Message> = arrayListOf()
                        it["data"].let {
                            it as ArrayList<LinkedTreeMap<String, Any>>
                            it.forEach {
                                val gson = Gson()
                                val m = gson.fromJson(gson.toJson(it), Hashtable::class.java) as Hashtable<String, Any>
                                messages.add(
                                    ChatUtils.toMessage(
                                        m,
                                        sessionId, botOrFlowId
                                    )
                                )
                            }
                        }

                        //insert to DB
                        CoroutineScope(Dispatchers.IO).launch {
                            // Unlike fetchMessages, the whole list is saved by one IO job instead
                            // of one coroutine per message.
                            InsertMessagesWithDelayJob(messages)
                        }

                        //display to UI
                        CoroutineScope(Dispatchers.Main).launch {
                            PostMessageListJob(messages)
                        }
                    }
                }
            ),
                sessionId,
                HashMap<String, Any>().apply {
                    if (isBot) put("botId", botOrFlowId) else put("flowId", botOrFlowId)
                    put("orgId", orgId)
                },
                headerMap
            )
        }
    }

    /**
     * Returns the upload Call, or null when networkService is null. onFailed becomes the failure
     * handler, and UploadResponseCallback handles the response with the file, this view model and
     * the message.
     */
    override fun createUploadCall(
        file: File,
        message: Message,
        listener: ChatFileListener,
        headerMap: HashMap<String, Any>,
        onFailed: ChatFailureListener
    ): Call<*>? {
        return networkService?.let { api ->
            api.uploadAttachment(
                ApiRequestFactory.createRequest(
                    onFailed,
                    UploadResponseCallback(file, this, message)
                ),
                orgId,
                sessionId,
                file,
                HashMap(),
                listener,
                headerMap
            )
        }
    }

    /**
     * Works in two stages. The first when handles actions that launch a coroutine and return
     * without touching stored layouts. The second when changes layout rows in place and then saves
     * them at the end; submitChoice and unknown actions return before that save.
     */
    override fun dispatchEvent(
        sessionId: String,
        messageId: String,
        action: String,
        requestData: HashMap<String, Any>
    ) {
        // Runs in the inherited events context.
        viewModelScope.launch(events) {
            // An unknown messageId ends the event with no effect.
            val message = newChatDataStore.findMessage(messageId) ?: return@launch
            val chat = message.chat
            // layouts holds the stored rows that get changed and saved, while visibleLayout is the
            // list being iterated. The code pairs them by index, so chatLayouts must be at least
            // as long as layouts, in the same order.
            val layouts = message.chatLayouts
            val visibleLayout = message.layouts
            // When the key is absent, toString of null gives the text "null".
            val field = requestData["errorMessage"].toString()
            when (action) {
                "onError" -> {
                    CoroutineScope(Dispatchers.IO).launch {
                        ChatErrorCoroutine(chat, field, this@LiveChatViewModel)
                    }

                    return@launch
                }

                "onMessageSkipped" -> {
                    // An upload still in flight is cancelled first. The nested dispatchEvent
                    // starts its own coroutine, so it may not have run before the skip coroutine
                    // starts.
                    if (activeCalls.containsKey(messageId)) {
                        dispatchEvent(sessionId, messageId, "onFileCanceled", requestData)
                    }

                    CoroutineScope(Dispatchers.IO).launch {
                        ChatSkipCoroutine(chat, message, this@LiveChatViewModel)
                    }

                    return@launch
                }

                "noError" -> {
                    CoroutineScope(Dispatchers.IO).launch {
                        ChatResetCoroutine(chat, this@LiveChatViewModel)
                    }

                    return@launch
                }

                "deleteMessage" -> {
                    // A skipped message only has its metadata cleared. Any other message is
                    // deleted.
                    if (ZDSkipUtil.isSkipped(message)) {
                        CoroutineScope(Dispatchers.IO).launch {
                            ChatMetaClearCoroutine(chat, this@LiveChatViewModel)
                        }
                    } else {
                        CoroutineScope(Dispatchers.IO).launch {
                            ChatDeleteCoroutine(chat, this@LiveChatViewModel)
                        }
                    }

                    return@launch
                }

                "resend" -> {
                    // A skipped message is re-sent as a skip. Otherwise only TEXT, LAYOUT and
                    // ATTACHMENT are re-sent, and any other type does nothing.
                    if (ZDSkipUtil.isSkipped(message)) {
                        dispatchEvent(sessionId, messageId, "onMessageSkipped", requestData)
                    } else {
                        when (message.chat.type) {
                            "TEXT" -> {
                                val inputData: HashMap<String, Any> = hashMapOf()
                                val chatObj = JSONObject(message.chat.typeObject)
                                // A TEXT message whose typeObject has no "message" key is not
                                // re-sent.
                                if (chatObj.has("message")) {
                                    val msg = chatObj.getString("message")
                                    inputData["message"] = msg
                                } else {
                                    return@launch
                                }

                                CoroutineScope(Dispatchers.IO).launch {
                                    MessageFollowUpCoroutine(this@LiveChatViewModel, message, inputData)
                                }
                            }

                            "LAYOUT" -> {
                                val inputData: HashMap<String, Any> = hashMapOf()
                                val filtered = arrayListOf<String>()

                                // Re-sends the ids of every visible layout, whether or not it is
                                // selected. An empty layout list sends nothing.
                                visibleLayout.forEach {
                                    filtered.add(it.id)
                                }
                                if (filtered.isNotEmpty()) {
                                    inputData["selectedElementIds"] = filtered
                                    CoroutineScope(Dispatchers.IO).launch {
                                        MessageUpdateCoroutine(this@LiveChatViewModel, message, inputData)
                                    }
                                }
                            }

                            "ATTACHMENT" -> {
                                val inputData = hashMapOf<String, Any>()
                                val chatObj = JSONObject(message.chat.typeObject)
                                // Only one attachment id is re-sent, with an empty message text.
                                // Without attachmentId nothing is sent.
                                if (chatObj.has("attachmentId")) {
                                    val ids = arrayListOf<String>()
                                    ids.add(chatObj.getString("attachmentId"))
                                    inputData["attachments"] = ids
                                    inputData["message"] = ""
                                } else {
                                    return@launch
                                }

                                CoroutineScope(Dispatchers.IO).launch {
                                    MessageRetryCoroutine(this@LiveChatViewModel, message, inputData)
                                }
                            }
                        }
                    }

                    return@launch
                }
            }
            when (action) {
                "onButtonSelection" -> {
                    // The new state is the opposite of the reported one. "true" deselects, while
                    // "false" or a missing value (read as "null") selects.
                    val shouldSelect = requestData["isSelected"].toString().toBoolean().not()
                    val selectedId = requestData["buttonId"].toString()
                    visibleLayout.forEachIndexed { index, chatLayout ->
                        when (chatLayout.type) {
                            "URL_BUTTON", "CARD", "AUDIO", "EMOJI", "IMAGE", "VIDEO", "BUTTON" -> {
                                val jsonObject = JSONObject(chatLayout.content)
                                // REPLY rows act as single choice and SELECT rows as multi choice.
                                // With REPLY rows A, B and C, tapping B with isSelected "false"
                                // gives A false, B true and C false. A SELECT tap toggles only the
                                // tapped row. Content without an "action" key makes getString
                                // throw.
                                if (jsonObject.getString("action") == "REPLY") {
                                    layouts[index].isSelected = (layouts[index].id == selectedId && shouldSelect)
                                } else if (jsonObject.getString("action") == "SELECT") {
                                    if (layouts[index].id == selectedId)
                                        layouts[index].isSelected = shouldSelect
                                }
                            }
                        }
                    }
                }

                "onTextChanged", "onDatePicked", "onSeekBarProgress" -> {
                    // The value is written only to the INPUT row whose id matches layoutId.
                    val value = requestData["value"].toString()
                    val id = requestData["layoutId"].toString()
                    visibleLayout.forEachIndexed { index, chatLayout ->
                        if (chatLayout.type == "INPUT" && chatLayout.id == id)
                            layouts[index].value = value
                    }

                    // Editing a message that is in the ERROR status also clears that error.
                    if (message.chat.status == "ERROR") {
                        //dispatch a no error
                        dispatchEvent(sessionId, messageId, "noError", HashMap())
                    }
                }

                "onFileUpload" -> {
                    visibleLayout.forEachIndexed { index, chatLayout ->
                        if (chatLayout.type == "INPUT") {
                            // The whole requestData map is stored as JSON in every INPUT row,
                            // which is marked selected. The attachment branch of submitChoice
                            // later reads attachmentId, type and path from this JSON.
                            layouts[index].value = Gson().toJson(requestData)
                            layouts[index].isSelected = true
                        }
                    }
                }

                "onFileDeleted" -> {
                    // Clears every row, not only INPUT rows.
                    visibleLayout.forEachIndexed { index, chatLayout ->
                        layouts[index].value = ""
                        layouts[index].isSelected = false
                    }
                }

                "onFileCanceled" -> {
                    // The upload is cancelled by chat.messageId before the rows are cleared.
                    cancelCall(chat.messageId)
                    visibleLayout.forEachIndexed { index, chatLayout ->
                        layouts[index].value = ""
                        layouts[index].isSelected = false
                    }
                }

                "submitChoice" -> {
                    // Each layout can overwrite the action, so the last matching row decides. An
                    // INPUT maps FILE to attachment, LOCATION to location and anything else to
                    // input, and any non-Skip button sets choice. For example, a TEXT input
                    // followed by a "Yes" button gives choice. When nothing matches, the action
                    // stays empty and nothing is sent.
                    var inputId = ""
                    var inputType = ""
                    var action = ""
                    visibleLayout.forEach {
                        when (it.type) {
                            "INPUT" -> {
                                inputId = it.id
                                inputType = JSONObject(it.content).getString("type")
                                action = if (inputType == "FILE") "attachment" else "input"
                                action = if (inputType == "LOCATION") "location" else action
                            }

                            "URL_BUTTON", "CARD", "AUDIO", "EMOJI", "IMAGE", "VIDEO", "BUTTON" -> {
                                if (it.id != "Skip") action = "choice"
                            }
                        }
                    }
                    when (action) {
                        "input" -> {
                            // A false result from inputValidation is handled as a failure: the
                            // error message is dispatched as onError and nothing is sent.
                            val validationError = ZDUtil.inputValidation(layouts.firstOrNull { it.id == inputId }?.value ?: "", inputType)
                            if (!validationError) {
                                val error = ZDUtil.validationErrorMessage(layouts.firstOrNull { it.id == inputId }?.value ?: "", inputType)
                                dispatchEvent(sessionId, chat.messageId, "onError", hashMapOf("errorMessage" to error))
                                return@launch
                            }
                            val inputData = hashMapOf<String, Any>()
                            var userInput = ""
                            layouts.firstOrNull { it.id == inputId }?.let {
                                inputData["message"] = it.value
                                userInput = it.value
                            }

                            // The user's text becomes an outgoing TEXT message whose typeObject is
                            // {"message": userInput}, built from the original message.
                            val messageObject = buildInboundPayload(message, "TEXT", JSONObject().put("message", userInput).toString())
                            val inputMessage = ChatUtils.toMessage(messageObject, sessionId, botOrFlowId)

                            CoroutineScope(Dispatchers.IO).launch {
                                InsertMessageJob(inputMessage, inputData)
                            }
                        }

                        "choice" -> {
                            val inputData = hashMapOf<String, Any>()
                            val ids = arrayListOf<String>()
                            // Selection is read from every stored row, not only the visible ones.
                            // With nothing selected, nothing is sent.
                            layouts.forEach {
                                if (it.isSelected) {
                                    ids.add(it.id)
                                }
                            }
                            if (ids.isEmpty()) {
                                return@launch
                            }
                            inputData["selectedElementIds"] = ids
                            val filtered = buildFilteredRows(message, ids)
                            val type = message.chat.type
                            val messageObject = buildInboundPayload(message, type, filtered.toString())
                            val inputMessage = ChatUtils.toMessage(messageObject, sessionId, botOrFlowId)

                            CoroutineScope(Dispatchers.IO).launch {
                                MessageInsertRetryCoroutine(this@LiveChatViewModel, inputMessage, inputData)
                            }
                        }

                        "attachment" -> {
                            val inputData = hashMapOf<String, Any>()
                            val ids = arrayListOf<String>()
                            var attachments = JSONObject()
                            // Each selected row's value must be JSON, as stored by onFileUpload.
                            // When several rows are selected, attachments keeps the last row,
                            // while the message uses the first collected id. The name is the last
                            // segment of path, so "/x/doc.pdf" gives "doc.pdf".
                            layouts.forEachIndexed { index, chatLayout ->
                                if (chatLayout.isSelected) {
                                    val value = Gson().fromJson(chatLayout.value, HashMap::class.java) as HashMap<String, Any?>
                                    if (value.containsKey("attachmentId"))
                                        ids.add(value["attachmentId"].toString())
                                    JSONObject(visibleLayout[index].content)
                                    val type = """{"type":"${value["type"]}","url":"${value["path"]}","name":"${File(value["path"].toString()).name}","attachmentId":"${value["attachmentId"]}"}"""
                                    attachments = JSONObject(type)
                                }
                            }
                            // Rows without attachmentId add no id. If no selected row has one,
                            // nothing is sent.
                            if (ids.isEmpty()) {
                                return@launch
                            }
                            inputData["message"] = ids.first()
                            val messageObject =
                                buildInboundPayload(message, "ATTACHMENT", attachments.toString())
                            val inputMessage = ChatUtils.toMessage(messageObject, sessionId, botOrFlowId)

                            CoroutineScope(Dispatchers.IO).launch {
                                InsertMessageJobTwo(inputMessage, inputData)
                            }
                        }

                        "location" -> {
                            val validationError = ZDUtil.inputValidation(layouts.firstOrNull { it.id == inputId }?.value ?: "", inputType)
                            if (!validationError) {
                                val error = ZDUtil.validationErrorMessage(layouts.firstOrNull { it.id == inputId }?.value ?: "", inputType)
                                dispatchEvent(sessionId, chat.messageId, "onError", hashMapOf("errorMessage" to error))
                                return@launch
                            }
                            val inputData = hashMapOf<String, Any>()
                            var userInput = ""
                            layouts.firstOrNull { it.id == inputId }?.let {
                                inputData["message"] = it.value
                                userInput = it.value
                            }

                            // The value is split on commas, and the first and last parts are used.
                            // "12.9,77.6" gives latitude "12.9" and longitude "77.6", while a
                            // value with no comma puts the same text in both.
                            val userLocation = userInput.split(",")
                            val messageObject = buildInboundPayload(message, "LOCATION", """{"latitude":"${userLocation.first()}","longitude":"${userLocation.last()}"}""")
                            val inputMessage = ChatUtils.toMessage(messageObject, sessionId, botOrFlowId)
                            CoroutineScope(Dispatchers.IO).launch {
                                MessageInsertCoroutine(this@LiveChatViewModel, inputMessage, inputData)
                            }
                        }
                    }
                    return@launch
                }

                else -> return@launch
            }
            // Reached only by onButtonSelection, the text, date and seek bar events, and the file
            // upload, delete and cancel events. The changed rows are saved here.
            newChatDataStore.updateChatLayout(layouts)
        }
    }

    fun onMessageAction(
        message: Message,
        action: String,
        requestData: HashMap<String, Any>
    ) {
    }

    /**
     * Answers only "isInputValid". The work runs on IO and the callback is invoked on Main. With
     * an unknown message, an unknown action or layouts that match no case, the callback is never
     * invoked.
     */
    fun handleActionWithCallback(
        sessionId: String,
        messageId: String,
        action: String,
        queryData: HashMap<String, Any>,
        callback: (HashMap<String, Any>) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val message = newChatDataStore.findMessage(messageId) ?: return@launch
            val layouts = message.chatLayouts
            val visibleLayout = message.layouts
            when (action) {
                "isInputValid" -> {
                    var inputId = ""
                    var inputType = ""
                    var action = ""
                    visibleLayout.forEach {
                        when (it.type) {
                            "INPUT" -> {
                                inputId = it.id
                                inputType = JSONObject(it.content).getString("type")
                                // There is no LOCATION override here, so every non-FILE input,
                                // location included, is checked as input.
                                action = if (inputType == "FILE") "attachment" else "input"
                            }

                            "URL_BUTTON", "CARD", "AUDIO", "EMOJI", "IMAGE", "VIDEO", "BUTTON" -> {
                                if (it.id != "Skip") action = "choice"
                            }
                        }
                    }
                    when (action) {
                        "input" -> {
                            val value = layouts.firstOrNull { it.id == inputId }?.value ?: ""
                            val error = getValidationError(inputType, value)
                            // Valid needs a non-empty value and an empty error string. An empty
                            // value with no error gives false without dispatching onError.
                            var isInputValid = (layouts.firstOrNull { it.id == inputId }?.value?.isNotEmpty() == true) && error.isEmpty()
                            val output = hashMapOf<String, Any>("isValid" to isInputValid)
                            if (error.isNotEmpty()) {
                                dispatchEvent(sessionId, messageId, "onError", hashMapOf("errorMessage" to error))
                            }
                            viewModelScope.launch(Dispatchers.Main) {
                                InvokeCallbackJobD(callback, output)
                            }
                        }

                        "choice" -> {
                            val ids = arrayListOf<ChatLayout>()
                            layouts.forEach {
                                if (it.isSelected) {
                                    ids.add(it)
                                }
                            }
                            // Any selected row in the stored layouts makes a choice valid.
                            val output = hashMapOf<String, Any>("isValid" to ids.isNotEmpty())
                            viewModelScope.launch(Dispatchers.Main) {
                                InvokeCallbackJobA(callback, output)
                            }
                        }

                        "attachment" -> {
                            val ids = arrayListOf<ChatLayout>()
                            layouts.forEach {
                                if (it.isSelected) {
                                    ids.add(it)
                                }
                            }
                            val selected = ids.firstOrNull()
                            selected?.let {
                                // Only the first selected row is checked. Its value must be JSON,
                                // and it is valid when it holds attachmentId.
                                val value = Gson().fromJson(it.value, HashMap::class.java) as HashMap<String, Any?>
                                val output = hashMapOf<String, Any>("isValid" to value.containsKey("attachmentId"))
                                viewModelScope.launch(Dispatchers.Main) {
                                    InvokeCallbackJobB(callback, output)
                                }
                            } ?: run {
                                val output = hashMapOf<String, Any>("isValid" to false)
                                viewModelScope.launch(Dispatchers.Main) {
                                    InvokeCallbackJobC(callback, output)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Label fetch errors are ignored. A response body's labels are copied into new entities and
     * saved by an IO coroutine.
     */
    fun fetchBotLabels(infoRemoteDataHandler: BotApiClient) {
        infoRemoteDataHandler.fetchLabels(
            object : ApiCallback<ZDGCBOT>() {
                override fun onError(e: Exception) {
                }

                override fun onResponse(response: Response<ZDGCBOT>?) {
                    response?.let {
                        it.body()?.let {
                            val entities: ArrayList<ZDLabelEntity> = arrayListOf()
                            fillLabelEntities(it.labels, entities)
                            viewModelScope.launch(Dispatchers.IO) {
                                LabelUpdateCoroutine(this@LiveChatViewModel, entities)
                            }
                        }
                    }
                }
            },
            HashMap<String, Any>()
        )
    }

    fun restoreSession() {
        viewModelScope.launch(Dispatchers.IO) {
            // Looks up the stored session for botOrFlowId. A found entity sets sessionId and loads
            // its messages, and the error callback does nothing. The third callback is the
            // completion handler, and it starts a new session through initSession.
            localDataSource.getSession(botOrFlowId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(
                { entity: ZDGCSessionEntity ->
                    sessionId = entity.sessionId
                    loadMessageList(botOrFlowId)
                },
                { },
                {
                    initSession(this@LiveChatViewModel)
                }
            )
        }
    }

    companion object {
        /**
         * Launches LoadSessionJob on IO and requests an auth token through ForwardMapCallback
         * without waiting for that job, so the two run concurrently.
         */
        private fun initSession(liveChatViewModel: LiveChatViewModel) {
            liveChatViewModel.viewModelScope.launch(Dispatchers.IO) {
                liveChatViewModel.LoadSessionJob()
            }
            ChatViewModel.withAuthToken(ForwardMapCallback(liveChatViewModel))
        }

        /**
         * The only assignment of networkService in this class, used by both branches of init.
         */
        private fun assignNetworkService(viewModel: LiveChatViewModel, service: SessionApiClient) {
            viewModel.networkService = service
        }

        /**
         * Creates a session with the id under botId or flowId, orgId, the shared SessionVariables
         * values as the body, and the given headers. It does nothing when networkService is null.
         */
        @JvmStatic
        fun sendSessionRequest(
            viewModel: LiveChatViewModel,
            headerMap: HashMap<String, Any>
        ) {
            viewModel.networkService?.let { api ->
                api.createSession(
                    ApiRequestFactory.createRequest(
                        SessionCreateFailedHandler(viewModel),
                        SessionResponseHandler(viewModel)
                    ),
                    HashMap<String, Any>().apply {
                        if (viewModel.isBot) put("botId", viewModel.botOrFlowId) else put("flowId", viewModel.botOrFlowId)
                        put("orgId", viewModel.orgId)
                    },
                    HashMap<String, Any>().apply {
                        put("sessionVariableValues", SessionVariables.sessionVariables)
                    },
                    headerMap
                )
            }
        }

        /**
         * Appends one entity per label key and never clears list first. An empty map adds nothing,
         * and the order follows the map's key iteration.
         */
        fun fillLabelEntities(labels: HashMap<String, String>, list: ArrayList<ZDLabelEntity>) {
            labels.keys.toList().let { keys ->
                for (i in keys.indices) {
                    list.add(
                        ZDLabelEntity().apply {
                            key = keys[i]
                            value = labels[keys[i]]
                        }
                    )
                }
            }
        }
    }
}
