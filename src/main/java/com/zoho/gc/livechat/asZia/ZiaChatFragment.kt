/*
 * Hosts the bot or flow conversation screen. initDataStores builds a ZiaChatViewModel through
 * ChatViewModelFactory, keyed by botId when isBot is set and by flowId otherwise, and initViews
 * reads the view model's lastMessageLiveData and pendingMessagesLiveData. User input leaves
 * through onAction(message, ...), which keeps "reInit" as a local restart and sends every other
 * action to handleMessageAction. Actions raised by message views enter through onAction(sessionId,
 * ...), which opens knowledge-base pages, file pickers or ticket forms and passes unknown names to
 * dispatchEvent. Sending and restarting both need lastMessageLiveData to hold a message, because
 * that message carries the action.
 */
package com.zoho.gc.livechat.asZia

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDSubmitTicketUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.BaseChatFragment
import com.zoho.gc.livechat.R
import com.zoho.gc.livechat.ZohoGC
import com.zoho.gc.livechat.database.LocalDataSource
import com.zoho.gc.livechat.util.ChatUtils
import com.zoho.gc.livechat.util.I18nPreferences
import org.json.JSONObject
import java.util.Locale

/**
 * ziaViewModel stays null until initDataStores runs, so each use of it goes through a null-safe
 * call.
 */
class ZiaChatFragment: BaseChatFragment() {
    /**
     * Assigned only in initDataStores; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModelFactory: ChatViewModelFactory
    var ziaViewModel : ZiaChatViewModel? = null
    override fun initDataStores(
        chatDataStore: NewChatDataStoreInterface,
        chatResourceDataSource: ZDChatLocalDataStore,
        localDataSource: LocalDataSource
    ) {
        // The first argument is botId for bots and flowId for flows, so the view model is tied to
        // whichever conversation this fragment shows.
        viewModelFactory = ChatViewModelFactory(
            if (isBot) botId else flowId,
            isBot,
            orgId,
            localDataSource,
            chatResourceDataSource,
            chatDataStore
        )
        // A provider scoped to this fragment returns the existing instance across configuration
        // changes and calls the factory only when none exists; bindViewModel runs on whichever
        // instance comes back.
        ziaViewModel = ViewModelProvider(
            this,
            viewModelFactory
        )[ZiaChatViewModel::class.java].also { bindViewModel(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_zia_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
        progressBar = view.findViewById<ProgressBar>(R.id.progress_loader)
        // The !! depends on fragment_zia_chat containing progress_loader; the spinner takes the
        // theme accent colour.
        DrawableCompat.setTint(progressBar!!.indeterminateDrawable, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        (view.findViewById(R.id.chat_group) as ConstraintLayout).visibility = View.VISIBLE
        // initViews runs after super.onViewCreated, so the base class sets up its views first.
        initViews(view)
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // Chat locale comes from the SDK setting, or from the device configuration when none is set
        var locale = ZohoGC.locale
        if (locale == null) {
            val configuration = resources.configuration
            // Index 0 is the first locale in the device configuration's preference list.
            locale = ConfigurationCompat.getLocales(configuration)[0]
        }
        // A locale such as en_US becomes "en_us" here, before ChatUtils.toLocaleCode maps it to a
        // code.
        val chatLocale = locale.toString().lowercase(Locale.getDefault())
        val chatLocaleCode = ChatUtils.toLocaleCode(chatLocale)
        // The stored timezone language and version are used only when that language equals the
        // chat code. Example: with code "fr" and stored "fr", the stored version is taken; with
        // stored "en", the code "fr" is used and the version is "".
        val selectedLocale: String =
            if (chatLocaleCode == I18nPreferences(requireContext()).getTimezoneLanguage())
                I18nPreferences(requireContext()).getTimezoneLanguage()
        else  chatLocaleCode
        val supportedtimezoneVersion =
            if (chatLocaleCode == I18nPreferences(requireContext()).getTimezoneLanguage())
                I18nPreferences(requireContext()).getTimezoneVersion()
        else ""
        // Labels follow the same rule as the timezone pair above, but compare against the stored
        // labels language and version.
        val selectedLabelsLocale: String =
            if (chatLocaleCode == I18nPreferences(requireContext()).getLabelsLanguage())
                I18nPreferences(requireContext()).getLabelsLanguage()
            else  chatLocaleCode
        val supportedlabelsVersion =
            if (chatLocaleCode == I18nPreferences(requireContext()).getLabelsLanguage())
                I18nPreferences(requireContext()).getLabelsVersion()
            else ""
    }

    /**
     * Applies theme colours and rendered labels to the chat controls and routes their clicks to
     * showLoader, toggleChatActions, restartChat and sendZiaMessage.
     */
    fun initViews(view:View){
            val menu = view.findViewById<ImageView>(R.id.menu)
            val send = view.findViewById<ImageView>(R.id.send)
            val cg = view.findViewById<ConstraintLayout>(R.id.chat_group)
            val chatAction = view.findViewById<Group>(R.id.chat_action)
            val chatBox = view.findViewById<EditText>(R.id.chat_box)
            val tapToChat = view.findViewById<TextView>(R.id.tap_to_chat)
            val restartChat =
            view.findViewById<TextView>(R.id.re_init)
            val restartChatIcon =
                view.findViewById<ImageView>(R.id.reinit_icon)
            val loader =
                view.findViewById<FrameLayout>(R.id.loader)
            val loaderProgress =
                view.findViewById<ProgressBar>(R.id.loader_progress)
            loaderProgress.indeterminateTintList =
                ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
            restartChat?.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.RESTART_CHAT)
            restartChat?.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            restartChatIcon?.imageTintList=  ZDUIUtil.getTintColorList(
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)
            )
            menu?.imageTintList =  ZDUIUtil.getTintColorList(
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)
            )
            send?.imageTintList =  ZDUIUtil.getTintColorList1(
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
            )
            // Send starts disabled; SendButtonTextWatcher on chatBox enables it once the box holds
            // text and disables it again when the box is empty.
            send?.isEnabled = false
            cg.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
            chatBox.hint = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName . TEXT_PLACEHOLDER )
            chatBox.setHintTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
            chatBox.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            chatBox.inputType = InputType.TYPE_CLASS_TEXT
            chatBox.addTextChangedListener(SendButtonTextWatcher(send))
            tapToChat.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TAP_FOR_NEW_MESSAGE)
            tapToChat.setTextColor(ZDUIUtil.getTintColorList1(
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            )
            // Tapping only shows the loader; the pendingMessagesLiveData observer below is what
            // hides it.
            tapToChat.setOnClickListener{
                showLoader(loader, it)
            }
            tapToChat.visibility = View.VISIBLE

            menu?.setOnClickListener {
                toggleChatActions(menu, chatAction, it)
            }
            // The text label and the icon share one listener, so both start the same restart.
            val actionResetChat = View.OnClickListener {
                restartChat(chatAction, menu, chatBox, loader, it)
            }
            restartChat?.setOnClickListener(actionResetChat)
            restartChatIcon?.setOnClickListener(actionResetChat)
            send?.setOnClickListener {
                sendZiaMessage(chatBox, it)
            }
            // The loader a restart shows stays until the new session's messages arrive.
            ziaViewModel?.pendingMessagesLiveData?.observe(viewLifecycleOwner) { loader.visibility = View.GONE }
            chatBox.visibility = View.VISIBLE
            send.visibility = View.VISIBLE
            tapToChat.visibility = View.GONE
    }

    private fun showLoader(loader: FrameLayout, clickedView: View) {
        loader.visibility = View.VISIBLE
    }

    /**
     * Closes the action menu, resets the menu icon and input type, shows the loader and closes the
     * keyboard, then asks onAction for "reInit". When lastMessageLiveData is empty, no restart is
     * requested.
     */
    private fun restartChat(
        chatAction: Group?, menu: ImageView?, chatBox: EditText?,
        loader: FrameLayout, clickedView: View
    ) {
        chatAction?.visibility = View.GONE
        menu?.setImageResource(R.drawable.zd_menu)
        chatBox?.inputType = InputType.TYPE_CLASS_TEXT
        loader.visibility = View.VISIBLE
        ZDUIUtil.closeKeyBoard(clickedView)
        // Here the message is only a carrier: onAction drops it for "reInit" and clears data by
        // bot or flow id.
        val message = ziaViewModel?.lastMessageLiveData?.value
        if (message != null) {
            val actionMap = HashMap<String, Any>()
            onAction(message,"reInit",actionMap)
        }
    }

    /**
     * Input that is blank after trimming is ignored and stays in the box. Otherwise the box is
     * cleared and the raw text goes under "message" to onAction with "submitZiaMessage". Example:
     * "  hi " passes the trim check and is sent untrimmed.
     */
    private fun sendZiaMessage(editText: EditText, clickedView: View) {
        val user_input = editText.text.toString()
        if (user_input.trim().isNotEmpty()) {
            editText.setText("")
            val currentViewModel = ziaViewModel
            if (currentViewModel != null) {
                val message = currentViewModel.lastMessageLiveData.value
                val queryMap = HashMap<String, Any>()
                queryMap["message"] = user_input
                if (message != null){
                    onAction(message, "submitZiaMessage", queryMap)
                }
            }
            // Clearing the box already fires the watcher, which disables send; this line also
            // disables the clicked view directly.
            clickedView.isEnabled = false
        }
    }
    private fun toggleChatActions(menu: ImageView?, chatAction: Group?, clickedView: View) {
        // Both lines read isShown before the group changes, so they flip together: a shown group
        // gets the zd_menu icon and is hidden, and a hidden group gets zd_close and is shown.
        // isShown is also false when an ancestor is hidden.
        menu?.setImageResource(if (chatAction?.isShown == true) R.drawable.zd_menu else R.drawable.zd_close)
        chatAction?.visibility = if (chatAction?.isShown == true) View.GONE else View.VISIBLE
    }

    override fun onPermissionGranted() {

    }

    override fun onDataCleared() {
        // The view model observes the session again; restartConversation calls this after a
        // successful clear.
        ziaViewModel?.observeSession()
    }

    override fun onDataFetch(
        sessionId: String,
        messageId: String,
        action: String,
        queryData: HashMap<String, Any>,
        callback: (HashMap<String, Any>) -> Unit
    ) {
        // The callback goes to the view model unchanged, and that view model is what answers it.
        ziaViewModel?.validateInput(sessionId, messageId, action, queryData, callback)
    }

    override fun onAction(
        sessionId: String,
        messageId: String,
        action: String,
        requestData: HashMap<String, Any>
    ) {
        // The four named actions are handled here through the hook from ZohoGCUtil.getAsapHook();
        // any other name goes to dispatchEvent with the same arguments.
        when (action) {
            "openKbWithUrl" -> {
                // A missing key turns into the string "null", because toString on a null value
                // returns "null".
                val source = requestData["source"].toString()
                ZohoGCUtil.getAsapHook().showKbDetails(requireActivity(), source)
            }
            "onFileUpload" -> {
                val fileType = requestData["acceptedType"].toString()
                // The picker is launched from inside findMessageById's callback, using the message
                // it delivers.
                ziaViewModel?.findMessageById(messageId) { message ->
                    launchFilePicker(fileType, message)
                }
            }
            "openKb" -> {
                ziaViewModel?.findMessageById(messageId) { message ->
                    val typeDataObj = JSONObject(message.chat.typeObject)
                    val kbUrl = typeDataObj
                        .getString("message")
                        .substringBefore("\n")
                    ZohoGCUtil.getAsapHook().showKbDetails(requireActivity(), kbUrl)
                }
            }
            "moreAssistance" -> {
                val subject = requestData["subject"].toString()
                // If isSaleIqEnabled returns true, the hook's chat screen opens and subject is not
                // used. Otherwise a ticket form opens, filled with subject and a description built
                // from messagesLiveData.
                if (ZohoGCUtil.getAsapHook().isSaleIqEnabled()) {
                    ZohoGCUtil.getAsapHook().showSaleIqChat(requireActivity())
                } else {
                    ZohoGCUtil.getAsapHook().showSubmitTicket(
                        requireActivity(),
                        subject,
                        ZDSubmitTicketUtil.getDescription(
                            ziaViewModel?.messagesLiveData?.value
                        ),
                        object : ZDChatCallback.ZDAsapHook.ZDTicketSuccess {
                            // After a ticket is created, a text message with the TICKET_CREATED
                            // label and the ticket number is added through handleMessageAction on
                            // the last message. If there is no last message, nothing is added.
                            override fun onSuccess(ticketNumber: String) {
                                val lastMessage = ziaViewModel?.lastMessageLiveData?.value
                                if (lastMessage != null) {
                                    ziaViewModel?.handleMessageAction(
                                        lastMessage,
                                        "createMockTextMessage",
                                        hashMapOf(
                                            "value" to ZDResourceUtil.renderLabel(
                                                ZDResourceUtil.ZDResourceName.TICKET_CREATED,
                                                ticketNumber
                                            )
                                        )
                                    )
                                }
                            }
                        }
                    )
                }
            }
            else -> ziaViewModel?.dispatchEvent(sessionId, messageId, action, requestData)
        }
    }

    override fun onAction(message: Message, action: String, requestData: HashMap<String, Any>) {
        // "reInit" never reaches the view model, and the message is ignored for it.
        if (action == "reInit") restartConversation()
        else ziaViewModel?.handleMessageAction(message, action, requestData)
    }

    /**
     * The bot has no restart call: its conversation and session are cleared, the chat list of the old session removed,
     * and onDataCleared starts a new session, whose chat list opens with the greeting.
     */
    private fun restartConversation() {
        // The clear uses the same bot-or-flow id that ChatViewModelFactory received.
        ChatUtils.clearData(requireContext(), object : ZDChatCallback.ZDClearDataCallback {
            override fun onSuccess() {
                // runOnUiThread moves the fragment transaction and onDataCleared onto the main
                // thread, whatever thread onSuccess runs on. If the fragment is detached, activity
                // is null and this block is skipped.
                activity?.runOnUiThread {
                    // Removing the child tagged "chatTag" drops the old session's chat list.
                    // commit schedules the removal rather than running it at once.
                    childFragmentManager.findFragmentByTag("chatTag")?.let { childFragmentManager.beginTransaction().remove(it).commit() }
                    onDataCleared()
                }
            }

            override fun onFailed(exception: Exception) {
            }
        }, if (isBot) botId else flowId)
    }

    /**
     * Checks only whether the text is empty, so whitespace counts as text: a single space enables
     * send, although sendZiaMessage then ignores it.
     */
    class SendButtonTextWatcher(private val sendButton: ImageView?) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // No action needed here
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            sendButton?.isEnabled = !s.isNullOrEmpty()
        }

        override fun afterTextChanged(s: Editable?) {
            // No action needed here
        }
    }
}
