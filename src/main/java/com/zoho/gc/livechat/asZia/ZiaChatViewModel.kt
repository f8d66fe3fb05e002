/*
 * Runs a bot or flow chat session. On construction it builds its own Retrofit client for the org
 * domain, watches the local store for a saved session and either resumes it or starts a new one,
 * and downloads bot label texts. UI events arrive through dispatchEvent and validateInput. These
 * look up the stored message and work out from its layouts whether it expects typed input, an
 * attachment or a choice. They then edit and save the parallel chatLayouts list, or turn the
 * user's answer into a new outgoing message. Most work runs in coroutines on Dispatchers.IO, and
 * callbacks and list posts are moved to Dispatchers.Main.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.gc.livechat.network.FileRequestBody.ProgressListener as ChatFileListener
import com.zoho.gc.livechat.network.ErrorCallback as ChatFailureListener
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
import com.zoho.desk.conversation.pojo.resources.ZDResources
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.ChatViewModel
import com.zoho.gc.livechat.database.LocalDataSource
import com.zoho.gc.livechat.network.ApiCallback
import com.zoho.gc.livechat.network.ApiRequestFactory
import com.zoho.gc.livechat.network.DomainInterceptor
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import com.zoho.gc.livechat.network.ResponseListener
import com.zoho.gc.livechat.util.ChatUtils
import com.zoho.gc.livechat.util.SessionVariables
import com.zoho.gc.livechat.asZia.network.BotApi
import com.zoho.gc.livechat.asZia.network.ChatNetworkService
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Hashtable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * isBot picks the request key for the id, and integOrgId goes with every session and message
 * request as orgId.
 */
class ZiaChatViewModel(
    id: String,
    private val isBot: Boolean,
    var integOrgId: String,
    localDataSource: LocalDataSource,
    chatZDChatLocalDataSource: ZDChatLocalDataStore,
    newChatDataStore: NewChatDataStoreInterface
) :
    ChatViewModel(newChatDataStore, chatZDChatLocalDataSource, localDataSource) {

    /**
     * The constructor id is the key for the stored session and the message list, and is sent as
     * botId or flowId in requests.
     */
    val flowId = id
    private val networkProvider = LiveChatNetworkProvider()
    /**
     * Wraps the BotApi built in init and serves labels, session creation and message history.
     */
    private val apiClient: ChatNetworkService
    init {
        val domain = ZohoGCUtil.getDomain()
        // Every request from this client passes through DomainInterceptor with the same domain
        // that serves as the Retrofit base URL.
        var okhttpClient = ZohoNetworkProvider.getClientBuilder()
            .addInterceptor(DomainInterceptor(domain)).build()
        val retrofit: Retrofit = retrofit2.Retrofit.Builder()
            .baseUrl(domain)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okhttpClient)
            .build()
        val botAPI =
            retrofit.create(BotApi::class.java)
        // apiClient is assigned here, before fetchResources below uses it; moving that call above
        // this line would reach an unassigned property.
        apiClient = ChatNetworkService(botAPI)

        // Set before observeSession, which reads localDataSource straight away.
        this.localDataSource = localDataSource
        observeSession()
        fetchResources()
    }

    fun getFlowIdValue() : String{
        return flowId
    }
    /**
     * Reports through callback, on the main thread, whether the message's current answer may be
     * submitted, using the same layout classification as submitChoice in dispatchEvent. Only the
     * isInputValid action is handled. For any other action, an unknown messageId, or a message
     * with no INPUT or non-Skip button-like layout, callback is not invoked at all.
     */
    fun validateInput(
        sessionId: String,
        messageId: String,
        action: String,
        queryData: HashMap<String, Any>,
        callback: (HashMap<String, Any>) -> Unit
    ) {

        viewModelScope.launch(Dispatchers.IO) {
            val message = newChatDataStore.findMessage(messageId) ?: return@launch
            var inputType = ""
            var inputId = ""
            var fileUploadType = ""
            val chatLayouts = message!!.chatLayouts
            val layouts = message.layouts
            when (action) {
                "isInputValid" -> {
                    // Later layouts overwrite earlier ones, so the last INPUT or non-Skip
                    // button-like layout decides the type: an INPUT followed by a BUTTON gives
                    // choice. A Skip button on its own leaves inputType empty.
                    for (layout in layouts) {
                        when (layout.type) {
                            "INPUT" -> {
                                inputId = layout.id
                                // INPUT content must be JSON with a type key, or getString throws.
                                // FILE means an upload input; every other type is checked as text.
                                fileUploadType = JSONObject(layout.content).getString("type")
                                if (fileUploadType == "FILE") {
                                    inputType = "attachment"
                                } else
                                    inputType = "input"
                            }

                            "EMOJI", "IMAGE", "CARD", "VIDEO", "AUDIO", "URL_BUTTON","BUTTON" -> {
                                // Skip buttons do not turn the input into a choice
                                if (layout.id != "Skip") {
                                    inputType = "choice"
                                }
                            }
                        }
                    }
                    when (inputType) {
                        "input" -> {
                            var chatLayout =
                                chatLayouts.firstOrNull { chatLayout -> chatLayout.id == inputId }
                            // A missing input layout is checked as the empty string, and an empty
                            // errorString means the value passed.
                            var errorString =
                                getValidationError(fileUploadType, chatLayout?.value ?: "")
                            var data = HashMap<String, Any>()
                            // Both conditions are needed, so an empty value is reported invalid
                            // whatever getValidationError returns.
                            val isValid = chatLayout?.value.isNullOrEmpty().not() && errorString.isEmpty()
                            data["isValid"] = isValid
                            // The error is also stored on the message through dispatchEvent
                            // onError, while the callback still gets isValid false.
                            if(errorString.isNotEmpty()) {
                                dispatchEvent(sessionId,messageId,"onError", hashMapOf<String,Any>("errorMessage" to errorString))
                            }
                            // The callback is moved to the main thread because this block runs on
                            // Dispatchers.IO.
                            viewModelScope.launch(Dispatchers.Main) {
                                callback.invoke(data)
                            }

                        }

                        "attachment" -> {
                            // Only the first selected layout is checked. Its value is the JSON
                            // that onFileUpload stored, and it counts as valid only with an
                            // attachmentId key, e.g. {"attachmentId":"a1","path":"/x/y.png"}.
                            var chatLayout : ChatLayout? = null
                            var attachments = ArrayList<ChatLayout>()
                            for (layout in chatLayouts) {
                                if (layout.isSelected) {
                                    attachments.add(layout)
                                }
                            }
                            if(attachments.isNotEmpty()) {
                                chatLayout = attachments.first()
                                var attachment = chatLayout!!.value
                                var attachmentData = Gson().fromJson(
                                    attachment,
                                    HashMap::class.java
                                ) as HashMap<String, Any>
                                var data = HashMap<String, Any>()
                                data["isValid"] = attachmentData.containsKey("attachmentId")
                                viewModelScope.launch(Dispatchers.Main) {
                                    callback.invoke(data)
                                }

                            }
                            // With no selected layout nothing has been uploaded yet, which is
                            // reported as invalid.
                            if(chatLayout == null) {
                                val data = HashMap<String, Any>()
                                data["isValid"] = false
                                viewModelScope.launch(Dispatchers.Main) { callback.invoke(data) }
                            }
                        }


                        "choice" -> {
                            var selectedChatLayouts = ArrayList<ChatLayout>()
                            for (chatLayout in chatLayouts) {
                                if (chatLayout.isSelected) {
                                    selectedChatLayouts.add(chatLayout)
                                }
                            }
                            var data = HashMap<String, Any>()
                            // Any one selected layout makes a choice valid, and several selections
                            // are allowed.
                            data["isValid"] = selectedChatLayouts.isNotEmpty()
                            viewModelScope.launch(Dispatchers.Main) { callback.invoke(data) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null, so this view model supplies no upload call of its own for the file.
     */
    override fun createUploadCall(
        file: File,
        message: Message,
        listener: ChatFileListener,
        headerMap: HashMap<String, Any>,
        onFailed: ChatFailureListener
    ): retrofit2.Call<*>? {
        return null
    }

    /**
     * Resumes a known session. It loads the stored messages for flowId and then starts
     * LastMessageObserver for this view model on IO. observeSession calls it once sessionId is
     * set.
     */
    fun initChat(vm: ZiaChatViewModel) {
        vm.loadMessageList(vm.flowId)
        vm.viewModelScope.launch(Dispatchers.IO) {
            LastMessageObserver(vm).observe()
        }
        return
    }

    /**
     * Creates a new session. SessionLoadJob runs on IO alongside the auth-token request handled by
     * MapResultHandler, and neither waits for the other.
     */
    private fun startSession(
        vm: ZiaChatViewModel
    ) {
        vm.viewModelScope.launch(Dispatchers.IO) {
            SessionLoadJob(vm).run()
        }
        withAuthToken(MapResultHandler(vm))

    }

    /**
     * Posts the session-creation request. The query map keys the id by isBot, e.g. isBot true,
     * flowId 42 and integOrgId 7 give {botId=42, orgId=7}. The body carries the current
     * SessionVariables values, and the passed map goes along as the last argument. Failure goes to
     * BotSessionCreateFailedHandler and success to SessionResponseHandler.
     */
    fun sendSessionRequest(
        vm: ZiaChatViewModel,
        it: HashMap<String, Any>
    ) {
        val payload = HashMap<String, Any>()
        payload["sessionVariableValues"] = SessionVariables.sessionVariables
        vm.apiClient.fetchSessionData(
            ApiRequestFactory.createRequest(
                BotSessionCreateFailedHandler(vm),
                SessionResponseHandler(vm)
            ), hashMapOf(Pair<String, Any>(if (vm.isBot) "botId" else "flowId", vm.flowId),
            Pair<String, Any>("orgId", vm.integOrgId)), payload, it
        )

    }

    /**
     * Flattens the deskGcBot labels and then the deskZiaBot labels into one list of key/value
     * entities. A key present in both sets appears twice, with the gc entry first.
     */
    private fun loadLabels(
        vm: ZiaChatViewModel,
        it: ZDResources
    ) {
        val data = mutableListOf<ZDLabelEntity>()
        val keyAndLabelDeskGcBot = it.deskGcBot.labels
        for (key in keyAndLabelDeskGcBot.keys) {
            val label =
                ZDLabelEntity()
            label.key = key
            label.value = keyAndLabelDeskGcBot[key]
            data.add(label)
        }
        val keyAndLabelDeskZiaBot = it.deskZiaBot.labels
        for (key in keyAndLabelDeskZiaBot.keys) {
            val label =
                ZDLabelEntity()
            label.key = key
            label.value = keyAndLabelDeskZiaBot[key]
            data.add(label)
        }
        // A copy of the list is handed to LabelUpdateJob on IO.
        vm.viewModelScope.launch(Dispatchers.IO) {
            LabelUpdateJob(vm, ArrayList(data)).run()
        }
    }

    /**
     * Applies one UI event to the stored message named by messageId. Editing events (typing, date,
     * seek bar, button selection, file upload, cancel, file delete) change chatLayouts in place
     * and set updateRequired so the list is saved at the end. Submit, resend, delete, rate and
     * status events hand the work to separate coroutines. chatLayouts is read as parallel to
     * layouts, so index i of one belongs to index i of the other.
     */
    override fun dispatchEvent(
        sessionId: String,
        messageId: String,
        action: String,
        requestData: HashMap<String, Any>
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            var vm = this@ZiaChatViewModel
            // An unknown messageId ends the event silently.
            val message = newChatDataStore.findMessage(messageId) ?: return@launch
            val chat = message!!.chat
            val chatLayouts = message!!.chatLayouts
            val layouts = message.layouts
            var updateRequired = false

            // Action names not listed here do nothing.
            when (action) {
                "submitChoice" -> {

                    var inputType = ""
                    var inputId = ""
                    var fileUploadType = ""
                    // Same classification as validateInput: the last INPUT or non-Skip button-like
                    // layout wins.
                    for (layout in layouts) {
                        when (layout.type) {
                            "INPUT" -> {
                                inputId = layout.id
                                fileUploadType =
                                    JSONObject(layout.content).getString("type")
                                if (fileUploadType == "FILE")
                                    inputType = "attachment"
                                else
                                    inputType = "input"
                            }

                            "EMOJI", "IMAGE", "CARD", "VIDEO", "AUDIO", "URL_BUTTON" ,"BUTTON"-> {
                                // Skip buttons do not turn the input into a choice
                                if (layout.id != "Skip") {
                                    inputType = "choice"
                                }
                            }
                        }
                    }
                    when (inputType) {
                        "input" -> {
                            var chatLayout =
                                chatLayouts.firstOrNull { chatLayout -> chatLayout.id == inputId }

                            // Only input that passes ZDUtil.inputValidation is sent. Otherwise the
                            // answered message gets an error status through onError and nothing is
                            // posted.
                            if (ZDUtil.inputValidation(chatLayout?.value ?: "", fileUploadType)) {
                                val data = HashMap<String, Any>()
                                var errorMessage = ""
                                // errorMessage ends up holding the typed value of the INPUT
                                // layout, and that value becomes the text of the new message.
                                for (chatLayout in chatLayouts) {
                                    if (chatLayout.id == inputId) {
                                        data["message"] = chatLayout!!.value
                                        errorMessage = chatLayout.value
                                        break;
                                    }
                                }
                                val layoutElements = JSONObject().put("message", errorMessage).toString()
                                // The new TEXT message carries {"message": value}, and toMessage
                                // ties it to sessionId and this flow before insertNotifyTask
                                // receives it with data.
                                val awaitResult =
                                    buildInboundPayload(message, "TEXT", layoutElements)
                                val newMsg = ChatUtils.toMessage(awaitResult, sessionId, vm.getFlowIdValue())
                                CoroutineScope(Dispatchers.IO).launch {
                                    insertNotifyTask(vm, newMsg, data)
                                }
                            } else {
                                // The error is recorded on chat.messageId, the message being
                                // answered, through a nested dispatchEvent.
                                var errorString =
                                    ZDUtil.validationErrorMessage(chatLayout?.value ?: "", fileUploadType)
                                var data = HashMap<String, Any>()
                                data["errorMessage"] = errorString
                                dispatchEvent(
                                    sessionId,
                                    chat!!.messageId,
                                    "onError",
                                    data
                                )
                            }
                        }
                        "choice" -> {
                            // The ids of every selected layout go out as selectedElementIds. The
                            // new message keeps the original chat type and only the rows that
                            // buildFilteredRows returns for those ids. With nothing selected, no
                            // message is built.
                            var data = HashMap<String, Any>()
                            var selectedChatIds = ArrayList<String>()
                            for (chatLayout in chatLayouts) {
                                if (chatLayout.isSelected) {
                                    selectedChatIds.add(chatLayout.id)
                                }
                            }
                            if (selectedChatIds.isNotEmpty()) {
                                data["selectedElementIds"] = selectedChatIds
                                val rowsObj = buildFilteredRows(message, selectedChatIds)

                                val awaitResult = buildInboundPayload(message,
                                    message.chat.type,
                                    rowsObj.toString()
                                )
                                val newMsg = ChatUtils.toMessage(awaitResult, sessionId, vm.getFlowIdValue())
                                CoroutineScope(Dispatchers.IO).launch {
                                    insertMessageTask(vm, newMsg, data)
                                }

                            }
                        }
                        "attachment" -> {
                            val data = HashMap<String, Any>()
                            var selectedChatIds = ArrayList<String>()
                            var layoutElements = JSONObject()
                            chatLayouts.forEachIndexed { index, chatLayout ->
                                if (chatLayout.isSelected) {
                                    var attachmentData = Gson().fromJson(
                                        chatLayout.value,
                                        HashMap::class.java
                                    ) as HashMap<String, Any>
                                    // Only entries with an attachmentId count as uploaded.
                                    if(attachmentData.containsKey("attachmentId")) {
                                        selectedChatIds.add(attachmentData["attachmentId"].toString())
                                    }
                                    var inputLayout = JSONObject(layouts[index].content)
                                    // Each selected entry replaces layoutElements, so the payload
                                    // describes the last selected entry. url takes the stored path
                                    // and name its last segment, e.g. path
                                    // /storage/docs/report.pdf gives name report.pdf.
                                    layoutElements =
                                        JSONObject()
                                            .put("type", attachmentData["type"].toString())
                                            .put("url", attachmentData["path"].toString())
                                            .put("name", File(attachmentData["path"].toString()).name)
                                            .put("attachmentId", attachmentData["attachmentId"].toString())
                                }
                            }
                            // Nothing is sent unless at least one selected entry had an
                            // attachmentId, and data message is the first such id.
                            if (selectedChatIds.isNotEmpty()) {
                                data["message"] = selectedChatIds.first()
                                val awaitResult =
                                    buildInboundPayload(message,
                                        "ATTACHMENT",
                                        layoutElements.toString()
                                    )
                                val newMsg = ChatUtils.toMessage(awaitResult, sessionId, vm.getFlowIdValue())
                                CoroutineScope(Dispatchers.IO).launch {
                                    ChatMessageInsertJob(vm, newMsg, data).run()
                                }
                            }
                        }

                    }
                }
                "deleteMessage" -> {
                    // A skipped message only has its chat meta cleared; any other message is
                    // deleted.
                    if (ZDSkipUtil.isSkipped(message)) {
                        CoroutineScope(Dispatchers.IO).launch {
                            chat.clearChatMetaTask(vm)
                        }
                    } else {
                        CoroutineScope(Dispatchers.IO).launch { deleteChatTask(chat, vm) }
                    }
                }

                "rateArticle" -> {
                    // The rating is turned into text, and a missing key becomes the string null.
                    val value =
                        requestData["rating"].toString()
                    CoroutineScope(Dispatchers.IO).launch { chat.reactionUpdateTask(value, vm) }
                }
                "resend" -> {
                    // Skipped messages are not resent. The event is re-dispatched as
                    // onMessageSkipped and this handler stops.
                    if (ZDSkipUtil.isSkipped(message)) {
                        dispatchEvent(sessionId, messageId, "onMessageSkipped", requestData)
                        return@launch
                    }
                    // Resending goes by the stored chat type, and any other type is ignored.
                    when (message.chat.type) {
                        "TEXT" -> {
                            var sendPayload = HashMap<String, Any>()
                            // typeObject must be JSON, and the text is resent only when it has a
                            // message key.
                            var layoutElements =
                                JSONObject(message!!.chat!!.typeObject)
                            if (layoutElements.has("message")) {
                                val value = layoutElements.getString("message")
                                sendPayload["message"] = value
                                CoroutineScope(Dispatchers.IO).launch {
                                    retryMessageTask(
                                        vm,
                                        message,
                                        sendPayload
                                    )
                                }

                            }
                        }
                        "LAYOUT" -> {
                            val data = HashMap<String, Any>()
                            var selectedChatIds = ArrayList<String>()
                            // Every layout id of the stored message is sent as selectedElementIds,
                            // selected or not.
                            for (layout in layouts) {
                                selectedChatIds.add(layout.id)
                            }
                            if (selectedChatIds.isNotEmpty()) {
                                data["selectedElementIds"] = selectedChatIds
                                CoroutineScope(Dispatchers.IO).launch {
                                    postMessageTask(vm, message, data)
                                }

                            }
                        }
                        "ATTACHMENT" -> {
                            val data = HashMap<String, Any>()
                            var selectedChatIds = ArrayList<String>()
                            // The stored typeObject's attachmentId is resent as a one-element
                            // attachments list with an empty message; without that key nothing is
                            // resent.
                            var layoutElements = JSONObject(message!!.chat!!.typeObject)
                            if (layoutElements.has("attachmentId")) {
                                selectedChatIds.add(layoutElements.getString("attachmentId"))
                                data["attachments"] = selectedChatIds
                                data["message"] = ""
                                CoroutineScope(Dispatchers.IO).launch {
                                    resendMessageTask(
                                        vm,
                                        message,
                                        data
                                    )
                                }

                            }
                        }
                    }
                }
                "noError" -> {
                    // Clears the message's error status. The editing events below send this when
                    // the status is ERROR.
                    CoroutineScope(Dispatchers.IO).launch { chat.clearStatusUpdateTask(vm) }
                }
                "onFileDeleted" -> {
                    updateRequired = true
                    // Clears value and selection at every index of layouts, whatever the layout
                    // type.
                    layouts.forEachIndexed { index, layout ->
                        updateRequired = true
                        chatLayouts[index].value = ""
                        chatLayouts[index].isSelected = false
                    }
                }
                "onError" -> {
                    // A missing errorMessage key becomes the text null.
                    val errorString = requestData["errorMessage"].toString()
                    CoroutineScope(Dispatchers.IO).launch {
                        chat.errorStatusUpdateTask(errorString, vm)
                    }
                }
                "onFileUpload" -> {
                    updateRequired = true

                    // requestData is stored as JSON in each INPUT layout's value and marked
                    // selected. validateInput and the attachment submit branch later read
                    // attachmentId, type and path back from this JSON.
                    layouts.forEachIndexed { index, layout ->
                        when (layout.type) {
                            "INPUT" -> {
                                var data = Gson().toJson(requestData)
                                chatLayouts[index].value = data
                                chatLayouts[index].isSelected = true

                            }

                        }
                    }
                }
                "onFileCanceled" -> {
                    updateRequired = true
                    // The upload call for this message is cancelled before its layouts are
                    // cleared.
                    vm.cancelCall(chat!!.messageId)
                    layouts.forEachIndexed { index, layout ->
                        chatLayouts[index].value = ""
                        chatLayouts[index].isSelected = false
                    }
                }

                "onSeekBarProgress" -> {
                    updateRequired = true

                    val value =
                        requestData["value"].toString()
                    var layoutId =
                        requestData["layoutId"].toString()

                    // Only the INPUT layout whose id equals layoutId takes the value, and all
                    // others keep theirs.
                    layouts.forEachIndexed { index, layout ->
                        when (layout.type) {
                            "INPUT" -> {
                                if (layout.id == layoutId) {
                                    chatLayouts[index].value = value
                                }
                            }
                        }
                    }
                    // Moving the seek bar on an errored message clears the error through a nested
                    // noError event.
                    if (message.chat!!.status == "ERROR") {
                        dispatchEvent(sessionId, messageId, "noError", HashMap())
                    }
                }

                "onTextChanged", "onDatePicked" -> {
                    updateRequired = true

                    val value =
                        requestData["value"].toString()
                    var layoutId =
                        requestData["layoutId"].toString()

                    // Same update as the seek bar, matched on layoutId, so typing or picking a
                    // date also clears an ERROR status below.
                    layouts.forEachIndexed { index, layout ->
                        when (layout.type) {
                            "INPUT" -> {
                                if (layout.id == layoutId) {
                                    chatLayouts[index].value = value
                                }
                            }
                        }
                    }
                    if (message.chat!!.status == "ERROR") {
                        dispatchEvent(sessionId, messageId, "noError", HashMap())
                    }
                }
                "onButtonSelection" -> {
                    updateRequired = true
                    // requestData isSelected is the state before the tap, so it is inverted: true
                    // becomes false, and a missing key counts as false and becomes true. Only the
                    // text true, in any letter case, reads as true.
                    val isSelected = ! (requestData["isSelected"] ?: false).toString().toBoolean()
                    val buttonId = requestData["buttonId"].toString()
                    layouts.forEachIndexed { index, layout ->
                        when (layout.type) {
                            "EMOJI", "IMAGE", "CARD", "VIDEO", "AUDIO", "URL_BUTTON" ,"BUTTON"-> {
                                val layoutElements =
                                    JSONObject(layout!!.content)
                                // content must have an action key. REPLY buttons act as a single
                                // choice: the tapped one takes the new state and every other REPLY
                                // button is deselected, e.g. with B selected, a tap on C selects C
                                // and clears B.
                                if (layoutElements.getString("action") == "REPLY") {
                                    chatLayouts[index].isSelected = (chatLayouts[index].id == buttonId) && isSelected
                                }else if (layoutElements.getString("action") == "SELECT"){
                                    // SELECT buttons toggle only the tapped one and leave the
                                    // others as they are.
                                    if(chatLayouts[index].id == buttonId){
                                        chatLayouts[index].isSelected = isSelected
                                    }
                                }

                            }
                        }
                    }
                }
            }
            // Runs after the branch in this same coroutine and saves the edited chatLayouts; tasks
            // launched in their own scopes above are not waited for.
            if (updateRequired) {
                vm.newChatDataStore.updateChatLayout(chatLayouts)
            }
        }
    }

    /**
     * submitZiaMessage reads requestData message, builds a TEXT message through
     * buildInboundPayload, and stores it before MessageSendCallback sends the text.
     * createMockTextMessage reads requestData value and only stores an out message from
     * buildMessagePayload, with no request. Other actions are ignored.
     */
    fun handleMessageAction(
        message: Message,
        action: String,
        requestData: HashMap<String, Any>
    ) {
        val vm = this
        when (action) {
            "submitZiaMessage" -> {
                val value = requestData["message"].toString()
                var typeObj = JSONObject().put("message", value).toString()

                val awaitResult = buildInboundPayload(message, "TEXT", typeObj)
                val newMsg = ChatUtils.toMessage(awaitResult, this.sessionId, vm.getFlowIdValue())
                CoroutineScope(Dispatchers.IO).launch {
                    vm.newChatDataStore.insertMessage(newMsg)
                    // Storing comes first in the same coroutine, so the message is already in the
                    // store when the send starts.
                    withAuthToken(MessageSendCallback(value, vm, newMsg))
                }
            }
            "createMockTextMessage" -> {
                val value = requestData["value"].toString()
                var typeObj = JSONObject().put("message", value).toString()
                val awaitResult = buildMessagePayload(message, "TEXT", typeObj, "out")
                val newMsg = ChatUtils.toMessage(awaitResult, this.sessionId, vm.getFlowIdValue())
                CoroutineScope(Dispatchers.IO).launch { vm.newChatDataStore.insertMessage(newMsg) }
            }
        }
    }

    /**
     * Requests label texts with an empty query map. Errors are ignored, and a response without a
     * body loads nothing.
     */
    fun fetchResources() {
        apiClient.fetchLabels(object : ApiCallback<ZDResources>() {
            override fun onError(e: Exception) {
            }

            override fun onResponse(response: Response<ZDResources>?) {
                val resources = response?.body()
                resources?.let {
                    loadLabels(this@ZiaChatViewModel, resources)
                }
            }

        }, hashMapOf())
    }

    /**
     * Subscribes on IO to the stored session for flowId. A session that arrives sets sessionId and
     * resumes the chat through initChat. The completion callback starts a new session through
     * startSession, and errors are dropped.
     */
    fun observeSession() {
        viewModelScope.launch(Dispatchers.IO) {
            val vm = this@ZiaChatViewModel
            localDataSource.getSession(flowId).subscribeOn(Schedulers.io())
                .observeOn(
                    Schedulers.io()
                ).subscribe({
                    vm.sessionId = it.sessionId
                    initChat(vm)
                }, {
                }, {
                    startSession(vm)
                })
        }
    }

    /**
     * Downloads messages for the current sessionId with the same botId or flowId and orgId map as
     * the session request. Errors go to NoOpErrorListener, and a null body does nothing.
     */
    fun fetchMessages(
        chat: Chat,
        body: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ) {
        val listener = object : ResponseListener<Hashtable<String, Any>> {
            override fun onResponse(response: Response<Hashtable<String, Any>>) {
                val data = response.body()
                if (data != null) {
                    val vm = this@ZiaChatViewModel
                    val selectedChat = chat
                    val messages = mutableListOf<Message>()
                    for (item in data["data"] as ArrayList<LinkedTreeMap<String, Any>>) {
                        val gson = Gson()
                        val jsonElement = gson.toJson(item)
                        // Gson parses nested JSON objects as LinkedTreeMap, so each item is
                        // written back to JSON and read as the Hashtable that ChatUtils.toMessage
                        // takes.
                        val itemTable =
                            gson.fromJson(jsonElement, Hashtable::class.java) as Hashtable<String, Any>
                        messages.add(ChatUtils.toMessage(itemTable, vm.sessionId, vm.getFlowIdValue()))
                    }
                    // Each message gets its own DelayedChatUpdateJob with chat on IO, and the list
                    // post below does not wait for these jobs.
                    messages.forEach { msg ->
                        CoroutineScope(Dispatchers.IO).launch { DelayedChatUpdateJob(vm, msg, selectedChat).run() }
                    }
                    // A copy of the list is posted on Main, so later changes to messages do not
                    // reach it.
                    CoroutineScope(Dispatchers.Main).launch { MessageListPostJob(vm, ArrayList(messages)).run() }
                }
            }
        }
        apiClient.fetchSession(
            ApiRequestFactory.createRequest(
                NoOpErrorListener(),
                listener
            ),
            this.sessionId, hashMapOf(Pair<String, Any>(if (this.isBot) "botId" else "flowId", this.flowId),
            Pair<String, Any>("orgId", this.integOrgId)), body, headerMap
        )

    }


}
