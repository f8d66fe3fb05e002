/*
 * Runs a chat screen's session, messages and widget input for one app. It loads a stored session
 * or creates one, connects the real-time messaging library, and sends user actions to the chat API
 * through ChatApiClient. For each request, ApiRequestFactory pairs an error handler with a
 * response listener. UI events enter through dispatchEvent, which loads the stored message with
 * its layouts. It then either edits layout state in newChatDataStore or builds an inbound message
 * and hands it to a task that stores and sends it. Most calls read the current sessionId, which
 * loadSession fills from the stored session, while labels and time zones are fetched and cached on
 * their own.
 */
package com.zoho.gc.livechat.asap

import android.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.database.ZDLabelEntity
import com.zoho.desk.conversation.database.ZDTimeZoneEntity
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.pojo.ZDArticleMeta
import com.zoho.desk.conversation.pojo.resources.ZDResources
import com.zoho.desk.conversation.pojo.resources.ZDTimeZone
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.ChatViewModel as BaseChatViewModel
import com.zoho.gc.livechat.network.ErrorCallback as ChatFailureListener
import com.zoho.gc.livechat.network.FileRequestBody.ProgressListener as ChatFileListener
import com.zoho.gc.livechat.ZohoGC
import com.zoho.gc.livechat.asap.network.ChatApiClient
import com.zoho.gc.livechat.database.LocalDataSource
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ApiRequestFactory
import com.zoho.gc.livechat.network.ResponseListener
import com.zoho.gc.livechat.pojo.ZDGCSession
import com.zoho.gc.livechat.util.ChatUtils
import com.zoho.messenger.api.PEXLibrary
import com.zoho.messenger.api.ZohoMessenger
import com.zoho.messenger.api.handler.MessageHandler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.Hashtable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Binds one appId, integOrgId and integOrgType to each API call made here; the three stores go to
 * the base view model, and sessionId, activeCalls, events and newChatDataStore are read without
 * being declared in this class.
 */
class ChatViewModel(
    val appId: String,
    private var integOrgId: String,
    private var integOrgType: String,
    localDataSource: LocalDataSource,
    chatZDChatLocalDataSource: ZDChatLocalDataStore,
    newChatDataStore: NewChatDataStoreInterface
) : BaseChatViewModel(newChatDataStore, chatZDChatLocalDataSource, localDataSource) {

    /**
     * Versions sent with the labels and time-zone requests in fetchResourcesAndTimeZone; nothing
     * in this class changes them after the default of 0.
     */
    var resourcesVersion: Int = 0
    var timeZoneVersion: Int = 0
    /**
     * Posted from fetchResourcesAndTimeZone with the requested language (time zone for the next
     * field) and the version in the response body, for example ("en_us", 3).
     */
    val resourcesVersionLiveData = MutableLiveData<Pair<String, Int>>()
    val timeZoneVersionLiveData = MutableLiveData<Pair<String, Int>>()
    /**
     * Starts false in init and becomes true only when reinitiateSession receives an HTTP 200.
     */
    val sessionActive = MutableLiveData<Boolean>()
    /**
     * Filled from the stored session's wmsId in loadSession and used as the key for the messaging
     * library's connection check and message handler; registerMessageHandler reads it at call
     * time, so calling it before the session loads registers for the empty id.
     */
    var userId: String = ""
    private val chatApiClient = ChatApiClient.getInstance()
    private val publisher = PublishSubject.create<Long>()
    /**
     * Sent as the preferences language in session requests and as the labels language; changing it
     * only affects requests made afterwards.
     */
    var language: String = "en_us"
    /**
     * Time zone passed to getTimeZones and echoed in timeZoneVersionLiveData; it stays empty until
     * a caller sets it.
     */
    var timeZone: String = ""
    val articleMetaMap = HashMap<String, ZDArticleMeta>()


    /**
     * sessionActive is set with the value setter, which LiveData only allows on the main thread,
     * so the view model must be built there; loadSession itself only launches an IO coroutine and
     * returns at once.
     */
    init {
        loadSession()
        sessionActive.value = false
    }

    /**
     * Runs InsertMessagesCoroutine on IO with the messages and the two Long arguments unchanged;
     * this returns before the insert finishes.
     */
    fun insertChats(chats: ArrayList<Message>, layouts: Long, chatLayouts: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            InsertMessagesCoroutine(this@ChatViewModel, chats, layouts, chatLayouts).execute()
        }
    }

    /**
     * Builds the upload request for one file and returns its Call to the caller. Progress goes to
     * listener, failures go to onFailed, and the response goes to a FileUploadCallback holding the
     * file and message. The query map is always empty and sessionId is read at call time.
     */
    override fun createUploadCall(
        file: File,
        message: Message,
        listener: ChatFileListener,
        headerMap: HashMap<String, Any>,
        onFailed: ChatFailureListener
    ): Call<*> {
        val call = chatApiClient.uploadAttachment(
            ApiRequestFactory.createRequest(
                onFailed,
                FileUploadCallback(file, this, message)
            ),
            appId,
            integOrgId,
            integOrgType,
            sessionId,
            file,
            HashMap(),
            listener,
            headerMap
        )
        return call
    }

    /**
     * Sends transferData under the given action for the current session; a success response goes
     * to MessagesRefreshCallback and nothing is returned to the caller.
     */
    fun postMessageAction(transferData: HashMap<String, Any>, action: String) {
        chatApiClient.transferSession(
            ApiRequestFactory.createRequest(
                IgnoredErrorHandler(),
                MessagesRefreshCallback(this)
            ),
            appId,
            integOrgId,
            integOrgType,
            sessionId,
            action,
            transferData
        )
    }

    /**
     * Does nothing until a last message has been observed (see observeLastMessage). Otherwise the
     * target bot is chosen from the last message's actor service. The literal service name selects
     * one bot id, and anything else, including a null actor, selects the other. The choice then
     * goes through dispatchEvent as a transferChat event on that message.
     */
    fun transferToBot() {
        val message = lastMessageLiveData.value
        message?.let { m ->
            val bot = if (m.actor?.service == "DESK_GC_BOT") "ziaBot" else "gcBot"
            val actionParams: HashMap<String, Any> = hashMapOf("transferTo" to bot)
            dispatchEvent(m.chat.sessionId, m.chat.messageId, "transferChat", actionParams)
        }
    }

    /**
     * Requests one page of the conversation for action, with from and limit as query parameters.
     * The same from, limit and action are also given to ConversationFetchCallback along with the
     * response, and errors go to SessionExpiredHandler.
     */
    fun fetchMessages(
        action: String,
        headerMap: HashMap<String, Any>,
        from: Long,
        limit: Long
    ) {

        val postQueryParams = HashMap<String, Any>()
        postQueryParams["limit"] = limit
        postQueryParams["from"] = from
        chatApiClient.getConversation(
            ApiRequestFactory.createRequest(
                SessionExpiredHandler(this),
                ConversationFetchCallback(this, from, limit, action)
            ),
            appId,
            integOrgId,
            integOrgType,
            action,
            postQueryParams,
            headerMap
        )
    }

    /**
     * Starts two independent steps: SessionLoadSuspend on an IO coroutine and, at the same time,
     * an auth-token request whose headers go to SessionMapHandler. Neither waits for the other, so
     * no order between them can be assumed.
     */
    fun refreshSession() {
        viewModelScope.launch(Dispatchers.IO) {
            SessionLoadSuspend(this@ChatViewModel).invoke(this)
        }
        withAuthToken(SessionMapHandler(this))
    }

    /**
     * Posts {"preferences":{"language":language}} to the initiate-session endpoint with the given
     * headers; with the default language that is {"preferences":{"language":"en_us"}}. Unlike
     * reinitiateSession it sends no sessionId.
     */
    fun updateLanguagePreferences(headerMap: HashMap<String, Any>) {
        val postData = HashMap<String, Any>()
        val preferences = HashMap<String, Any>()
        preferences["language"] = language
        postData["preferences"] = preferences
        chatApiClient.initiateSession(
            ApiRequestFactory.createRequest(
                ChatCreateFailedHandler(this),
                SessionResponseCallback(this)
            ),
            appId,
            integOrgId,
            integOrgType,
            postData,
            headerMap
        )
    }

    /**
     * Sends the event, action and post data for the current session through the rating endpoint;
     * the outcome is passed to handlers that return nothing to the caller.
     */
    fun sendSessionRequest(postData: HashMap<String, Any>, action: String, event: String) {
        chatApiClient.rateMessage(
            ApiRequestFactory
                .createRequest(SilentErrorHandler(), VoidResponseCallback()),
            appId,
            integOrgId,
            integOrgType,
            sessionId,
            event,
            action,
            postData
        )
    }

    /**
     * If the messaging library reports no connection for userId, a token is fetched through the
     * token hook with a ConnectionListener for this session. If it is already connected, history
     * is loaded with auth headers instead. In both cases the local message list for appId is
     * loaded right away, without waiting for either path.
     */
    fun connectSession(session: ZDGCSessionEntity, userId: String) {
        if (!PEXLibrary.isConnected(userId)) {
            val connectionListener = ConnectionListener(this, session)
            val tokenListener = ZohoGCUtil.getTokenHook()
            tokenListener.invoke(GuestTokenHook(this, connectionListener))
        } else {
            withAuthToken(HistoryPageLoader(this, session))
        }
        loadMessageList(appId)
    }

    /**
     * Merges the three label maps into one list of key/value entities and writes them in an IO
     * coroutine; a key present in two maps yields two entities.
     */
    private fun saveResourceLabels(labels: ZDResources) {
        val localLabels = ArrayList<ZDLabelEntity>()
        flattenLabels(labels.deskGcBot.labels, localLabels)
        flattenLabels(labels.deskZiaBot.labels, localLabels)
        flattenLabels(labels.imtalk.labels, localLabels)
        viewModelScope.launch(Dispatchers.IO) {
            LabelUpdater(this@ChatViewModel, localLabels).run()
        }
    }

    /**
     * Wraps each time-zone entry in its own entity, keeping response order, and passes the list to
     * TimeZoneUpdater on IO; an empty response passes an empty list.
     */
    private fun saveTimeZones(labels: ZDTimeZone) {
        val timeZones = ArrayList<ZDTimeZoneEntity>()
        labels.timeZones.forEach { label ->
            val timeZone = ZDTimeZoneEntity()
            timeZone.timeZones = label
            timeZones.add(timeZone)
        }
        viewModelScope.launch(Dispatchers.IO) {
            TimeZoneUpdater(this@ChatViewModel, timeZones).run()
        }
    }

    /**
     * Sends a chat message with the given headers and query parameters for the current session;
     * the message is handed to both the error handler and the response callback so either can act
     * on it.
     */
    fun updateChat(
        message: Chat,
        headerMap: HashMap<String, Any>,
        postQueryParams: HashMap<String, Any>
    ) {
        chatApiClient.sendChat(
            ApiRequestFactory.createRequest(
                ChatResendErrorHandler(this, message),
                ChatMessageCallback(this, message)
            ),
            appId,
            integOrgId,
            integOrgType,
            sessionId,
            headerMap,
            postQueryParams
        )
    }

    /**
     * Posts the action and its parameters to the skip endpoint; the action is also given to the
     * error handler.
     */
    fun submitAction(postQueryParams: HashMap<String, Any>, action: String) {
        chatApiClient.skipMessage(
            ApiRequestFactory.createRequest(
                MessageResendErrorHandler(this, action),
                ChatResponseCallback(this)
            ),
            appId,
            integOrgId,
            integOrgType,
            sessionId,
            action,
            postQueryParams
        )
    }

    /**
     * Handles three actions and ignores any other. reInit gets auth headers first, then
     * re-initiates the session. createMockTextMessage only stores an outgoing TEXT message built
     * from requestData["value"] and sends nothing; a missing value becomes the text "null" through
     * toString. submitZiaMessage stores an inbound TEXT message and only then asks for auth
     * headers to send the text.
     */
    fun handleAction(message: Message, action: String, requestData: HashMap<String, Any>) {

        when (action) {
            "reInit" -> withAuthToken { headerMap ->
                reinitiateSession(headerMap)
            }
            "createMockTextMessage" -> {
              val data = ChatUtils.toMessage(buildMessagePayload(message,"TEXT",JSONObject().put("message", requestData["value"].toString()).toString(),"out"),sessionId, appId)
              CoroutineScope(Dispatchers.IO).launch  {
                  newChatDataStore.insertMessage(data)
              }
            }
            "submitZiaMessage" -> {
                val text = requestData.get("message").toString()
                val payload = buildInboundPayload(message,"TEXT",JSONObject().put("message", text).toString())
                val data = ChatUtils.toMessage(payload,sessionId, appId)
                CoroutineScope(Dispatchers.IO).launch {
                    newChatDataStore.insertMessage(data)
                    // The send starts inside the same IO coroutine after insertMessage returns,
                    // which keeps the insert-then-send order.
                    withAuthToken(MessageParamsCallback(text, this@ChatViewModel, data))
                }
            }

        }
    }

    /**
     * Runs each UI event on the base class's events context after loading the message with its
     * layouts; an unknown messageId ends the coroutine with no effect. pairs joins each layout
     * definition (first: type, id, content) with its stored state (second: value, isSelected).
     * Layout-editing branches finish by persisting chatLayouts. Nested dispatchEvent calls start
     * new coroutines and are not awaited.
     */
    override fun dispatchEvent(
        sessionId: String,
        messageId: String,
        action: String,
        requestData: HashMap<String, Any>
    ) {

        viewModelScope.launch(events) {
            val chatWithLayout = newChatDataStore.findMessage(messageId) ?: return@launch
            val chat = chatWithLayout.chat
            val chatLayouts = chatWithLayout.chatLayouts
            val layouts = chatWithLayout.layouts
            val pairs = chatWithLayout.combineLayout()

            when (action) {

                "onDatePicked", "onTextChanged", "onSeekBarProgress" -> {
                    // Copies the new value into the INPUT layout whose id matches layoutId,
                    // leaving the others unchanged. If the message was marked ERROR, a noError
                    // event is also dispatched to clear it.
                    val layoutValue = requestData["value"].toString()
                    val layoutId = requestData["layoutId"].toString()
                    for (layout in pairs) {
                        if (layout.first.type == "INPUT" && layout.first.id == layoutId) {
                            layout.second.value = layoutValue
                        }
                    }
                    if (chat.status == "ERROR") {
                        dispatchEvent(sessionId, messageId, "noError", HashMap())
                    }
                    newChatDataStore.updateChatLayout(chatLayouts)
                }

                "onButtonSelection" -> {
                    // The stored flag is the negation of the incoming one: "true" gives false and
                    // "false" gives true. A missing key selects the button, because toString gives
                    // "null" and toBoolean reads that as false.
                    val isSelected = !requestData["isSelected"].toString().toBoolean()
                    val buttonId = requestData["buttonId"].toString()
                    for (layout in pairs) {
                        if (layout.first.type in listOf(
                                "URL_BUTTON",
                                "CARD",
                                "AUDIO",
                                "EMOJI",
                                "IMAGE",
                                "VIDEO",
                                "BUTTON"
                            )
                        ) {
                            // REPLY buttons act as single choice: every REPLY button is cleared
                            // except the tapped one, which takes the new flag. SELECT buttons act
                            // as multi choice: only the tapped one changes. Other action values
                            // are left untouched.
                            val content = JSONObject(layout.first.content)
                            if (content.getString("action") == "REPLY") {
                                layout.second.isSelected = layout.second.id == buttonId && isSelected
                            } else if (content.getString("action") == "SELECT" && layout.second.id == buttonId) {
                                layout.second.isSelected = isSelected
                            }
                        }
                    }
                    newChatDataStore.updateChatLayout(chatLayouts)
                }

                "onFileUpload" -> {
                    // Stores the whole upload result map as JSON in every INPUT layout and marks
                    // it selected; the attachment branch of submitChoice later reads attachmentId,
                    // type and path back from this JSON.
                    for (layout in pairs) {
                        if (layout.first.type == "INPUT") {
                            layout.second.value = Gson().toJson(requestData)
                            layout.second.isSelected = true
                        }
                    }
                    newChatDataStore.updateChatLayout(chatLayouts)
                }

                "noError" -> {
                    CoroutineScope(Dispatchers.IO).launch {
                        clearChatErrorTask(chat, this@ChatViewModel)
                    }

                }

                "onError" -> {
                    // A missing errorMessage is passed on as the text "null".
                    val errorMessage = requestData["errorMessage"].toString()
                    CoroutineScope(Dispatchers.IO).launch {
                        markChatErrorTask(chat, errorMessage, this@ChatViewModel)
                    }
                }

                "resend" -> {
                    // A skipped message is not resent; it is routed to onMessageSkipped and this
                    // branch stops. Otherwise the resend depends on the chat type, and each type
                    // needs its key in typeObject. A TEXT message without "message" or an
                    // ATTACHMENT without "attachmentId" is not resent.
                    if (ZDSkipUtil.isSkipped(chatWithLayout)) {
                        dispatchEvent(sessionId, messageId, "onMessageSkipped", requestData)
                        return@launch
                    } else if (chatWithLayout.chat.type == "TEXT") {
                        val postQueryParams = HashMap<String, Any>()
                        val msg = JSONObject(chatWithLayout.chat.typeObject)
                        if (msg.has("message")) {
                            val message = msg.getString("message")
                            postQueryParams["message"] = message
                            CoroutineScope(Dispatchers.IO).launch  {
                                messageRetryTask(this@ChatViewModel, chatWithLayout, postQueryParams)
                            }
                        }
                    } else if (chatWithLayout.chat.type == "ATTACHMENT") {
                        val postQueryParams = HashMap<String, Any>()
                        val msg = JSONObject(chatWithLayout.chat.typeObject)
                        if (msg.has("attachmentId")) {
                            val attachmentIdList = ArrayList<String>()
                            attachmentIdList.add(msg.getString("attachmentId"))
                            postQueryParams["attachments"] = attachmentIdList
                            postQueryParams["message"] = ""

                            CoroutineScope(Dispatchers.IO).launch  {
                                messageSyncTask(this@ChatViewModel,chatWithLayout, postQueryParams)
                            }
                        }
                    } else if (chatWithLayout.chat.type == "LAYOUT") {
                        // For LAYOUT messages every layout id is sent, not only the selected ones;
                        // a message with no layouts sends nothing.
                        val postQueryParams = HashMap<String, Any>()
                        val selectedElement = ArrayList<String>()
                        for (layout in layouts) {
                            selectedElement.add(layout.id)
                        }
                        if (selectedElement.isNotEmpty()) {
                            postQueryParams["selectedElementIds"] = selectedElement


                            CoroutineScope(Dispatchers.IO).launch  {
                                messageDispatchTask(this@ChatViewModel,chatWithLayout,postQueryParams)
                            }
                        }
                    }
                }

                "submitChoice" -> {

                    // The message's layouts decide which kind of answer is submitted
                    var type = ""
                    var layoutId = ""
                    var inputType = ""

                    // Later layouts overwrite earlier ones, so an INPUT followed by a non-Skip
                    // button ends as "choice". Input type FILE gives "attachment", LOCATION gives
                    // "location" and any other type gives "input". A message whose only buttons
                    // have id "Skip" leaves type empty, and nothing is submitted.
                    for (layout in chatWithLayout.layouts) {
                        when (layout.type) {
                            "INPUT" -> {
                                layoutId = layout.id
                                val c = JSONObject(layout.content)
                                inputType = c.getString("type")
                                type =
                                    if (inputType == "FILE") "attachment" else "input"
                                if (inputType == "LOCATION") {
                                    type = "location"
                                }
                            }

                            "CARD", "AUDIO", "EMOJI", "IMAGE", "VIDEO", "BUTTON", "URL_BUTTON" -> {
                                if (layout.id != "Skip") {
                                    type = "choice"
                                }
                            }
                        }
                    }

                    when (type) {

                        "input" -> {
                            // Validation uses the stored value of the INPUT layout, or empty when
                            // absent. On success the same value is sent as the query message and
                            // as an inbound TEXT message. On failure the validation message is
                            // raised through onError instead.
                            val layoutText = chatLayouts.find { it.id == layoutId }
                            val message = layoutText?.value
                            if (ZDUtil.inputValidation(message ?: "", inputType)) {
                                val postQueryParams = HashMap<String, Any>()
                                var message = ""
                                for (layout in chatLayouts) {
                                    if (layout.id == layoutId) {
                                        postQueryParams["message"] = layout.value
                                        message = layout.value
                                        break
                                    }
                                }
                                val payload = buildInboundPayload(chatWithLayout,"TEXT",JSONObject().put("message", message).toString())
                                val messageData = ChatUtils.toMessage(payload,sessionId, appId)

                                CoroutineScope(Dispatchers.IO).launch  {
                                    InsertMessageRetrySuspend(this@ChatViewModel, messageData, postQueryParams).invoke(this)
                                }
                            } else {
                                val errorMessage =
                                    ZDUtil.validationErrorMessage(message ?: "", inputType)
                                val value = hashMapOf<String, Any>("errorMessage" to errorMessage)
                                dispatchEvent(sessionId, chat.messageId, "onError", value)
                            }
                        }

                        "location" -> {
                            val layoutLocation = chatLayouts.find { it.id == layoutId }
                            val message = layoutLocation?.value
                            if (ZDUtil.inputValidation(message ?: "", inputType)) {
                                val postQueryParams = HashMap<String, Any>()
                                var message = ""
                                for (layout in chatLayouts) {
                                    if (layout.id == layoutId) {
                                        postQueryParams["message"] = layout.value
                                        message = layout.value
                                        break
                                    }
                                }
                                // The value is split on commas and only the first and last pieces
                                // are used: "12.97,77.59" gives latitude "12.97" and longitude
                                // "77.59", and a value with no comma uses the whole text for both.
                                val splitMessage = message.split(",")
                                val lat = splitMessage.first()
                                val lon = splitMessage.last()
                                val payload = buildInboundPayload(chatWithLayout,"LOCATION","{\"latitude\":\"${lat}\",\"longitude\":\"${lon}\"}")
                                val messageData = ChatUtils.toMessage(payload,sessionId, appId)

                                CoroutineScope(Dispatchers.IO).launch  {
                                    insertMessageTask(this@ChatViewModel, messageData, postQueryParams)
                                }
                            } else {
                                val errorMessage =
                                    ZDUtil.validationErrorMessage(message ?: "", inputType)
                                val value = hashMapOf<String, Any>("errorMessage" to errorMessage)
                                dispatchEvent(sessionId, chat.messageId, "onError", value)
                            }
                        }

                        "choice" -> {

                            // Collects the ids of all selected layout states, and sends nothing
                            // when none is selected. The shown content keeps only the rows for the
                            // selected ids, and the outgoing message reuses the original chat
                            // type.
                            val postQueryParams = HashMap<String, Any>()
                            val selectedElement = ArrayList<String>()
                            for (layout in chatLayouts) {
                                if (layout.isSelected) {
                                    selectedElement.add(layout.id)
                                }
                            }
                            if (selectedElement.isNotEmpty()) {
                                postQueryParams["selectedElementIds"] = selectedElement

                                val content = buildFilteredRows(
                                    chatWithLayout,
                                    selectedElement
                                )
                                val payload = buildInboundPayload(chatWithLayout,chat.type,content.toString())
                                val messageData = ChatUtils.toMessage(payload,sessionId, appId)

                                CoroutineScope(Dispatchers.IO).launch {
                                 InsertMessageSuspend(this@ChatViewModel, messageData, postQueryParams).invoke(this)
                                }
                            }
                        }

                        "attachment" -> {
                            // Each selected layout's value is the JSON saved by onFileUpload.
                            // Attachment ids are gathered from all selected entries, but the shown
                            // content is rebuilt from each selected entry in turn, so the last
                            // selected one is what appears.
                            val postQueryParams = HashMap<String, Any>()
                            val attachmentId = ArrayList<String>()
                            var count = 0

                            var content = JSONObject()
                            for (layout in chatLayouts) {
                                if (layout.isSelected) {
                                    val gsonValue = Gson().fromJson(
                                        layout.value,
                                        HashMap::class.java
                                    ) as HashMap<String, Any>
                                    if (gsonValue.containsKey("attachmentId")) {
                                        attachmentId.add(gsonValue["attachmentId"].toString())
                                    }
                                    JSONObject(layouts[count].content)
                                    // The name is the last path segment of path:
                                    // "/storage/a/photo.jpg" gives "photo.jpg".
                                    content = JSONObject("""{"type":"${gsonValue["type"]}","url":"${gsonValue["path"]}","name":"${File(gsonValue["path"].toString()).name}","attachmentId":"${gsonValue["attachmentId"]}"}""")
                                }
                                count++
                            }

                            // Nothing is sent unless at least one attachmentId was found; the
                            // message text is sent empty.
                            if (attachmentId.isNotEmpty()) {
                                postQueryParams["attachments"] = attachmentId
                                postQueryParams["message"] = ""

                                val payload = buildInboundPayload(chatWithLayout,"ATTACHMENT",content.toString())
                                val messageData = ChatUtils.toMessage(payload,sessionId, appId)

                                CoroutineScope(Dispatchers.IO).launch {
                                 InsertMessageFallbackSuspend(this@ChatViewModel, messageData, postQueryParams).invoke(this)
                                }
                            }
                        }
                    }
                }

                "transferChat" -> {
                   // The transfer target comes from requestData and goes, with auth headers, to
                   // SkipChatNotifyCallback; a missing target becomes "null".
                   withAuthToken(SkipChatNotifyCallback(this@ChatViewModel, requestData["transferTo"].toString()))
                }

                "deleteMessage" -> {
                    // Skipped messages are reset rather than deleted.
                    if (ZDSkipUtil.isSkipped(chatWithLayout)) {
                        CoroutineScope(Dispatchers.IO).launch  {
                            resetChatTask(chat, this@ChatViewModel)
                        }
                    } else {
                        CoroutineScope(Dispatchers.IO).launch {
                            DeleteChatSuspend(chat, this@ChatViewModel).invoke(this)
                        }
                    }
                }

                "syncChat" -> {
                    // Loads from 50 messages before fromIndex, never below 1: fromIndex 120 gives
                    // 70, and fromIndex 30 gives -20, which is raised to 1. A non-numeric
                    // fromIndex makes toLong throw.
                    var fromPafe = requestData["fromIndex"].toString().toLong() - 50L
                    if (fromPafe <= 0)
                        fromPafe = 1
                    withAuthToken(LoadChatsCallback(this@ChatViewModel, sessionId, fromPafe))
                }

                "onFileDeleted" -> {
                    // Unlike onFileUpload, this clears every layout state of the message, not only
                    // INPUT ones.
                    for (layout in pairs) {
                        layout.second.value = ""
                        layout.second.isSelected = false
                    }
                    newChatDataStore.updateChatLayout(chatLayouts)
                }

                "onFileCanceled" -> {
                    // Any upload still running for this message is cancelled before the layout
                    // states are cleared.
                    cancelCall(chat.messageId)
                    for (layout in pairs) {
                        layout.second.value = ""
                        layout.second.isSelected = false
                    }
                    newChatDataStore.updateChatLayout(chatLayouts)
                }

                "rateArticle" -> {
                    val rating = requestData["rating"].toString()
                    CoroutineScope(Dispatchers.IO).launch {
                        reactionTask(chat, rating, this@ChatViewModel, messageId)
                    }
                }

                "onMessageSkipped" -> {
                    // An upload still tracked under this messageId is cancelled through
                    // onFileCanceled. That nested event runs in its own coroutine and is not
                    // awaited before the skip task starts.
                    if (activeCalls.containsKey(messageId)) {
                        dispatchEvent(sessionId, messageId, "onFileCanceled", requestData)
                    }
                   CoroutineScope(Dispatchers.IO).launch {
                    skipChatTask(chat, this@ChatViewModel, messageId)
                   }
                }
            }
        }
    }

    /**
     * Answers through callback on the main thread, and only for isInputValid; other actions, an
     * unknown messageId or a message with no matching layout never invoke the callback.
     * Classification matches submitChoice, except that LOCATION inputs count as "input".
     */
    fun dispatchQuery(
        sessionId: String,
        messageId: String,
        action: String,
        queryData: HashMap<String, Any>,
        callback: (HashMap<String, Any>) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val chatWithLayout = newChatDataStore.findMessage(messageId) ?: return@launch
            val chatLayouts = chatWithLayout.chatLayouts
            val layouts = chatWithLayout.layouts

            if (action == "isInputValid") {
                var type = ""
                var layoutId = ""
                var inputType = ""

                for (layout in layouts) {
                    when (layout.type) {
                        "INPUT" -> {
                            layoutId = layout.id
                            inputType = JSONObject(layout.content).getString("type")
                            type = if (inputType == "FILE") "attachment" else "input"
                        }

                        "CARD", "AUDIO", "EMOJI", "IMAGE", "VIDEO", "BUTTON", "URL_BUTTON" -> {
                            if (layout.id != "Skip") {
                                type = "choice"
                            }
                        }
                    }
                }

                // The result is handed back to the caller on the main thread
                when (type) {
                    "input" -> {
                        val inputLayout = chatLayouts.find { it.id == layoutId }
                        // Valid means a non-empty value with no validation error, and an error
                        // also raises onError. An empty value gives false even when
                        // getValidationError returns nothing.
                        val errorMessage = getValidationError(inputType, inputLayout?.value ?: "")
                        val result = hashMapOf<String, Any>(
                            "isValid" to ((inputLayout?.value?.isNotEmpty() ?: false) && errorMessage.isEmpty())
                        )
                        if (errorMessage.isNotEmpty()) {
                            dispatchEvent(sessionId, messageId, "onError", hashMapOf<String, Any>("errorMessage" to errorMessage))
                        }
                        viewModelScope.launch(Dispatchers.Main) {
                            callback(result)
                        }
                    }

                    "choice" -> {
                        val selected = chatLayouts.filter { it.isSelected }
                        val result = hashMapOf<String, Any>("isValid" to selected.isNotEmpty())
                        viewModelScope.launch(Dispatchers.Main) {
                            callback(result)
                        }
                    }

                    "attachment" -> {
                        val selected = chatLayouts.filter { it.isSelected }
                        // Only the first selected layout is checked, and it is valid when its JSON
                        // holds attachmentId; with nothing selected the answer is false.
                        selected.firstOrNull()?.let { layout ->
                            val attachment = Gson().fromJson(layout.value, HashMap::class.java)
                            val result = hashMapOf<String, Any>("isValid" to attachment.containsKey("attachmentId"))
                            viewModelScope.launch(Dispatchers.Main) {
                                callback(result)
                            }
                        } ?: run {
                            val result = hashMapOf<String, Any>("isValid" to false)
                            viewModelScope.launch(Dispatchers.Main) {
                                callback(result)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Appends one entity per key to localLabels in place; an empty map adds nothing.
     */
    private fun flattenLabels(labels: HashMap<String, String>, localLabels: ArrayList<ZDLabelEntity>) {
        labels.keys.forEach { key ->
            val label = ZDLabelEntity()
            label.key = key
            label.value = labels[key]
            localLabels.add(label)
        }
    }

    /**
     * Watches the last message of the current session and app. collectLatest cancels
     * chatListCollector for an older value when a newer one arrives. sessionId is read once, when
     * this is called.
     */
    fun observeLastMessage() {
        viewModelScope.launch(Dispatchers.IO) {
            newChatDataStore.getLastMessage(sessionId,appId).collectLatest { chatListCollector(this@ChatViewModel, it) }
        }
    }

    /**
     * Reads the stored session for appId. When one is emitted, its ids become sessionId and userId
     * (also copied to the global userId) and connectSession runs. When the source completes,
     * refreshSession runs, and errors get an empty handler.
     */
    fun loadSession() {
        viewModelScope.launch(Dispatchers.IO) {
            localDataSource.getSession(appId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({ session ->
                    sessionId = session.sessionId
                    userId = session.wmsId
                    ZohoGC.userId = userId
                    connectSession(session, userId)
                }, {
                }, {
                    refreshSession()
                })
        }
    }

    /**
     * Starts two independent requests, each carrying the cached version and the requested language
     * or time zone. A response with a body is saved locally and its version posted with the
     * requested value; a response without a body changes nothing. The stored version fields are
     * not updated here.
     */
    fun fetchResourcesAndTimeZone() {

        chatApiClient.getLabels(
            ApiRequestFactory.createRequest(NoOpErrorHandler2(), object : ResponseListener<ZDResources> {
                override fun onResponse(response: Response<ZDResources>) {

                    val task = response.body()
                    if (task != null) {
                        saveResourceLabels(task)
                        resourcesVersionLiveData.postValue(Pair(language, task.version))
                    }
                }
            }),
            appId,
            integOrgId,
            integOrgType,
            resourcesVersion,
            HashMap(),
            language
        )

        chatApiClient.getTimeZones(
            ApiRequestFactory.createRequest(
                NoOpErrorHandler3(), object : ResponseListener<ZDTimeZone> {
                    override fun onResponse(response: Response<ZDTimeZone>) {
                        val task = response.body()
                        if (task != null) {
                            saveTimeZones(task)
                            timeZoneVersionLiveData.postValue(Pair(timeZone, task.version))
                        }
                    }
                }),
            appId,
            integOrgId,
            integOrgType,
            timeZoneVersion,
            HashMap<String, Any>(),
            timeZone
        )
    }

    /**
     * Registers a handler for userId that reacts only to custom messages whose "type" is "imTalk"
     * and whose "appId" matches this view model; each match starts DelayedLookupSuspend on IO.
     * Payloads must be Hashtable instances, or the cast throws.
     */
    fun registerMessageHandler() {
        ZohoMessenger.setMessageHandler(userId, object : MessageHandler() {
            override fun onCustomMessage(message: Any) {
                super.onCustomMessage(message)
                val data = message as Hashtable<String, Any?>
                if (data.containsKey("type")) {
                    if (data["type"] == "imTalk" && data["appId"].toString() == appId) {
                        viewModelScope.launch(Dispatchers.IO) {
                            DelayedLookupSuspend(this@ChatViewModel, data).invoke(this)
                        }
                    }
                }
            }
        })
    }

    /**
     * Sends the same preferences body as updateLanguagePreferences, but re-initiates the current
     * sessionId. Only an HTTP 200 marks the session active, and any other code leaves
     * sessionActive unchanged.
     */
    private fun reinitiateSession(headerMap: HashMap<String, Any>) {
        val postData = HashMap<String, Any>()
        val preferences = HashMap<String, Any>()
        preferences["language"] = language
        postData["preferences"] = preferences
        chatApiClient.reinitiateSession(
            ApiRequestFactory.createRequest(
                NoOpErrorHandler1(),
                object : ResponseListener<ZDGCSession> {
                    override fun onResponse(response: Response<ZDGCSession>) {
                        if (response.code() == 200) {
                            sessionActive.postValue(true)
                        }
                    }
                }),
            appId,
            integOrgId,
            integOrgType,
            sessionId,
            postData,
            headerMap
        )
    }
}
