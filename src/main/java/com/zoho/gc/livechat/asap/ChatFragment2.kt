/*
 * Shows the chat screen on top of BaseChatFragment. initDataStores builds a ChatViewModel for the
 * bot or flow id and keeps it in viewModel8. Every other method reaches it through safe calls, so
 * each does nothing until it is set. onActivityCreated picks the language and the stored label and
 * time-zone versions, starts the fetch and saves the versions the view model reports back.
 * bindViews wires the input box, send, menu and restart controls, and switches between text input
 * and the tap-to-chat prompt as pending messages change. User actions come in through the onAction
 * overloads and onDataFetch, which handle voice, knowledge-base, file, ticket and article requests
 * here and pass the rest to the view model.
 */
package com.zoho.gc.livechat.asap

import android.os.Bundle
import android.text.InputType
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
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.floatingactionbutton.FloatingActionButton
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

class ChatFragment2 : BaseChatFragment() {

    /**
     * Built in initDataStores and handed to ViewModelProvider, which uses it only when no
     * ChatViewModel exists yet for this fragment.
     */
    var viewModelFactory: ChatViewModelFactory? = null

    /**
     * Set only by initDataStores; while it is null, every viewModel8?. call in this class is
     * skipped.
     */
    var viewModel8: ChatViewModel? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ZohoGC.locale wins when set; otherwise the first locale of the device configuration is
        // used, lowercased before ChatUtils turns it into a language code.
        val currentLocale = (ZohoGC.locale ?: ConfigurationCompat.getLocales(
            resources.configuration
        )[0]).toString().lowercase()

        val language = ChatUtils.toLocaleCode(currentLocale)

        // Reuse the stored versions only when they were saved for the current language
        val savedTimeZoneLang = if (language == I18nPreferences(requireContext()).getTimezoneLanguage()) I18nPreferences(requireContext()).getTimezoneLanguage() else language
        // A version of 0 goes with a language that differs from the stored one, so the stored
        // version of another language is never reused.
        val savedTimeZoneVersion = if (language == I18nPreferences(requireContext()).getTimezoneLanguage()) I18nPreferences(requireContext()).getTimezoneVersion() else 0
        val savedLabelsLang = if (language == I18nPreferences(requireContext()).getLabelsLanguage()) I18nPreferences(requireContext()).getLabelsLanguage() else language
        val savedLabelsVersion = if (language == I18nPreferences(requireContext()).getLabelsLanguage()) I18nPreferences(requireContext()).getLabelsVersion() else 0

        viewModel8?.language = savedLabelsLang
        viewModel8?.resourcesVersion = savedLabelsVersion
        viewModel8?.timeZone = savedTimeZoneLang
        viewModel8?.timeZoneVersion = savedTimeZoneVersion
        // The fetch starts before the observers below are registered; LiveData still gives a new
        // observer its latest value.
        viewModel8?.fetchResourcesAndTimeZone()
        observeViewModel2()
    }

    override fun initDataStores(
        chatDataStore: NewChatDataStoreInterface,
        chatResourceDataSource: ZDChatLocalDataStore,
        localDataSource: LocalDataSource
    ) {
        // Bots are keyed by botId and all other chats by flowId, so the view model's data is
        // looked up under that id.
        val chatId = if (isBot) botId else flowId

        viewModelFactory =
            ChatViewModelFactory(chatId, orgId, localDataSource, chatResourceDataSource, chatDataStore)

        // Scoped to this fragment, so the provider returns the same ChatViewModel while this
        // fragment's store lives instead of building a new one.
        val viewModel =
            ViewModelProvider(this, viewModelFactory as ChatViewModelFactory)[ChatViewModel::class.java]

        // The base class gets the same instance that viewModel8 holds below.
        bindViewModel(viewModel)
        viewModel8 = viewModel
    }

    private fun observeViewModel2(){
        // Each emitted pair is saved as (language, version), which onActivityCreated compares with
        // the current language on the next start.
        viewModel8?.resourcesVersionLiveData?.observe(viewLifecycleOwner) { version ->
            version?.let {
                I18nPreferences(requireContext()).saveLabels(version.first, version.second)
            }
        }

        // Same as above for the time-zone data; a null emission is skipped.
        viewModel8?.timeZoneVersionLiveData?.observe(viewLifecycleOwner) { timeZoneVersion ->
            timeZoneVersion?.let {
                I18nPreferences(requireContext()).saveTimezone(timeZoneVersion.first, timeZoneVersion.second)
            }
        }
    }

    fun bindViews(view: View) {

        val menu = view.findViewById<ImageView>(R.id.menu)
        val chatGroup = view.findViewById<ConstraintLayout>(R.id.chat_group)
        val chatAction = view.findViewById<Group>(R.id.chat_action)
        val chatBox = view.findViewById<EditText>(R.id.chat_box)
        val tapToChat = view.findViewById<TextView>(R.id.tap_to_chat)
        val reInit = view.findViewById<TextView>(R.id.re_init)
        val reInitIcon = view.findViewById<ImageView>(R.id.reinit_icon)
        val loaderProgress = view.findViewById<ProgressBar>(R.id.loader_progress)
        val send = view.findViewById<ImageView>(R.id.send)
        val loader = view.findViewById<FrameLayout>(R.id.loader)

        // Loader and restart colours come from ZDThemeUtil at bind time.
        loaderProgress.indeterminateTintList = ZDUIUtil.getTintColorList(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
        )

        reInit?.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.RESTART_CHAT)
        reInit?.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        reInitIcon?.imageTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))

        menu?.imageTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        send?.imageTintList = ZDUIUtil.getTintColorList1(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        // Send starts disabled; ChatInputWatcher turns it on once the box holds text.
        send?.isEnabled = false

        chatGroup.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
        chatBox.hint = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_PLACEHOLDER)
        chatBox.setHintTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
        chatBox.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        chatBox.inputType = InputType.TYPE_CLASS_TEXT

        chatBox.addTextChangedListener(ChatInputWatcher(send))
        tapToChat.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TAP_FOR_NEW_MESSAGE)
        tapToChat.setTextColor(ZDUIUtil.getTintColorList1(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)))
        // Shows the loader until pendingMessagesLiveData emits again, whose observer hides it.
        tapToChat.setOnClickListener {
            viewModel8?.refreshSession()
            loader.visibility = View.VISIBLE
        }

        tapToChat.isVisible = true

        menu?.setOnClickListener {
            // The icon is picked from the state before the toggle: an open action group gets the
            // menu icon back, a closed one gets the close icon.
            menu.setImageResource(if (chatAction?.isShown == true) R.drawable.zd_menu else R.drawable.zd_close)
            chatAction?.visibility = if (chatAction.isShown) View.GONE else View.VISIBLE
        }

        // Shared by the restart label and its icon. It closes the action group, shows the loader
        // and sends a reInit action for the last message; with no last message nothing is sent,
        // but the loader stays visible.
        val onReInit:View.OnClickListener? =
            View.OnClickListener {
                chatAction?.visibility = View.GONE
                menu?.setImageResource(R.drawable.zd_menu)
                chatBox?.inputType = InputType.TYPE_CLASS_TEXT
                loader.visibility = View.VISIBLE
                ZDUIUtil.closeKeyBoard(it)
                viewModel8?.lastMessageLiveData?.value?.let { message ->
                    onAction(message, "reInit", HashMap())
                }
            }

        reInit?.setOnClickListener(onReInit)
        reInitIcon?.setOnClickListener(onReInit)

        send?.setOnClickListener {
            val message = chatBox.text.toString()
            // Whitespace-only text is not sent. The text that is sent keeps its spaces, and the
            // box is cleared even when there is no last message to attach it to.
            if (message.trim().isNotEmpty()) {
                chatBox.setText("")
                viewModel8?.let { viewModel ->
                    val lastMessage = viewModel.lastMessageLiveData?.value
                    val data = hashMapOf<String, Any>("message" to message)
                    if (lastMessage != null) {
                        // Goes through onAction, whose else branch passes submitZiaMessage on to
                        // handleAction.
                        onAction(lastMessage, "submitZiaMessage", data)
                    }
                }
                it.isEnabled = false
            }
        }

        viewModel8?.pendingMessagesLiveData?.observe(viewLifecycleOwner) { data ->
            val firstMessage = data.firstOrNull()
            // The second message is read only when exactly two are pending; with one or three or
            // more, it counts as absent.
            val secondMessage = if (data.size == 2) data[1] else null
            loader.visibility = View.GONE
            val firstActor = firstMessage?.actor
            val secondActor = secondMessage?.actor
            // Text input is offered only while the user talks to another user, an agent or the Zia bot
            if ((firstActor?.type != "END_USER" || firstActor?.service != "IM_TALK"
                        || secondActor?.type != "END_USER" || secondActor?.service != "IM_TALK")
                && (firstActor?.type != "END_USER" || firstActor?.service != "IM_TALK"
                        || secondActor?.type != "AGENT" || secondActor?.service != "ZOHO_DESK")
            ) {
                // Reached when the pair is not an end user with another end user or agent. Input
                // stays available if the first message is INFO or comes from the Zia bot or an
                // agent. For example, a single message from BOT/DESK_ZIA_BOT falls through to the
                // visible branch.
                if (firstMessage?.chat?.type != "INFO"
                    && (firstActor?.type != "BOT" || firstActor?.service != "DESK_ZIA_BOT")
                    && (firstActor?.type != "AGENT" || firstActor?.service != "ZOHO_DESK")
                ) {
                    chatBox.visibility = View.GONE
                    send.visibility = View.GONE
                    tapToChat.visibility = View.VISIBLE
                    // Returning here skips the block below that would show the input again.
                    return@observe
                }
            }
            chatBox.visibility = View.VISIBLE
            send.visibility = View.VISIBLE
            tapToChat.visibility = View.GONE
        }

        viewModel8?.sessionActive?.observe(viewLifecycleOwner) { isEnabled ->
            val enabled = if (ZohoGCUtil.getIsZiaEnabled()) {
                tapToChat.isClickable = isEnabled
                isEnabled
            } else {
                tapToChat.isClickable = false
                false
            }
            tapToChat.isEnabled = enabled
        }
    }


    override fun onDataCleared() {
        // Reloads the session and fetches labels and time zone again with the language and
        // versions set in onActivityCreated.
        viewModel8?.loadSession()
        viewModel8?.fetchResourcesAndTimeZone()
    }

    override fun onPermissionGranted() {
        // Registers the version observers again through observeViewModel2.
        observeViewModel2()
    }

    override fun onAction(
        message: Message,
        action: String,
        requestData: HashMap<String, Any>
    ) {
        // Voice submit sends whatever the box holds as a submitZiaMessage through this same
        // method, then clears the box; an empty box sends nothing.
        if(action == "submitZiaByVoice"){
            val chatBox = view?.findViewById<EditText>(R.id.chat_box)

            if (chatBox != null && (chatBox.text?.toString()?.length ?: 0) > 0) {

                val data = hashMapOf<String, Any>(
                    "message" to (chatBox.text.toString())
                )

                chatBox.setText("")

                onAction(message,"submitZiaMessage",data)
            }
        }else if(action == "ziaInputByVoice"){
            val chatBox = view?.findViewById<EditText>(R.id.chat_box)
            // Voice input only fills the box; the user still has to send it.
            val text = requestData["message"].toString()
            if (chatBox != null) {
                chatBox.setText(text)
            }
        }else{
            // All other actions, including submitZiaMessage and reInit, go to the view model with
            // the message they belong to.
            viewModel8?.handleAction(message, action, requestData)
        }

    }

    override fun onAction(
        sessionId: String,
        messageId: String,
        action: String,
        requestData: java.util.HashMap<String, Any>
    ) {
        when (action) {
            "openKbWithUrl" -> {
                val url = requestData["source"].toString()
                ZohoGCUtil.getAsapHook().showKbDetails(requireActivity(), url)
            }

            "onFileUpload" -> {
                val acceptedType = requestData["acceptedType"].toString()
                // The picker opens once the view model finds the message by id, inside its
                // callback.
                viewModel8?.findMessageById(messageId) { message ->
                    launchFilePicker(acceptedType,message)
                }
            }

            "openKb" -> {
                viewModel8?.findMessageById(messageId) { message ->
                    val typeObject = message.chat.typeObject
                    // The article URL is the first line of the "message" field in the message's
                    // typeObject JSON; for example, "url\nmore text" gives "url".
                    val url = JSONObject(typeObject).getString("message").substringBefore("\n")
                    ZohoGCUtil.getAsapHook().showKbDetails(requireActivity(), url)
                }
            }

            "moreAssistance" -> {

                val article = requestData["subject"].toString()

                // SalesIQ chat takes priority; a ticket form is offered only when SalesIQ is off,
                // with the subject and a description built from the current messages.
                if (ZohoGCUtil.getAsapHook().isSaleIqEnabled()) {
                    ZohoGCUtil.getAsapHook().showSaleIqChat(requireActivity())
                } else {

                    ZohoGCUtil.getAsapHook().showSubmitTicket(
                        requireActivity(), article, ZDSubmitTicketUtil.getDescription(
                            viewModel8?.messagesLiveData?.value),
                            object : ZDChatCallback.ZDAsapHook.ZDTicketSuccess {
                            override fun onSuccess(ticketNumber: String) {
                                // On success a mock text message with the ticket number is added
                                // through handleAction, attached to the last message; with no last
                                // message nothing is added.
                                viewModel8?.lastMessageLiveData?.value?.let { message ->
                                    viewModel8?.handleAction(message,"createMockTextMessage",
                                        hashMapOf<String, Any>(
                                            "value" to ZDResourceUtil.renderLabel(
                                                ZDResourceUtil.ZDResourceName.TICKET_CREATED, ticketNumber
                                            )
                                        )
                                    )
                                }
                            }

                        })

                }
            }
            else -> {
                // Any other action goes to the view model with its session and message ids.
                viewModel8?.dispatchEvent(sessionId,messageId,action,requestData)
            }
        }

    }

    override fun onDataFetch(
        sessionId: String,
        messageId: String,
        action: String,
        queryData: HashMap<String, Any>,
        callback: (HashMap<String, Any>) -> Unit
    ) {

        if (action == "getArticleDetail") {
            val url: String = queryData["url"].toString()
            // With no view model the method returns without calling the callback.
            val articleDetailsMap = viewModel8?.articleMetaMap ?: return

            // A cached article answers at once. A miss asks the ASAP hook, and ArticleCallback
            // stores the result in this same map before calling back, so the next request for that
            // URL hits the cache.
            if (articleDetailsMap.containsKey(url)) {
                val articleMeta = articleDetailsMap[url]!!
                val resultMap = hashMapOf<String, Any>(
                    "articleUrl" to articleMeta.articleUrl,
                    "title" to articleMeta.title,
                    "description" to articleMeta.description
                )
                callback(resultMap)
            } else {
                ZohoGCUtil.getAsapHook().getArticleDetails(url, ArticleCallback(url, articleDetailsMap, callback))
            }
        } else {
            // All other queries are answered by the view model through the given callback.
            viewModel8?.dispatchQuery(sessionId, messageId, action, queryData, callback)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.progress_loader)
        // progressBar comes from the base class; it is tinted with the accent colour after the
        // lookup.
        progressBar!!.let { pb ->
            DrawableCompat.setTint(pb.indeterminateDrawable, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        }
                view.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
                view.findViewById<ConstraintLayout>(R.id.chat_group).visibility = View.VISIBLE

        // Runs after the chat group is made visible, so the views it looks up are already in
        // place.
        bindViews(view)

        view.findViewById<FloatingActionButton>(R.id.voice)
    }

}
