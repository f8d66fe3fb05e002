/*
 * Hosts a chat screen with a progress bar, built on a LiveChatViewModel that is created when the
 * base class supplies the data stores. The view model is keyed by the bot id for bots and by the
 * flow id otherwise. In onActivityCreated the fragment resolves a language, passes it to the view
 * model and starts observing end-chat events. A DELETE event opens a dialog whose two choices both
 * clear data, one through ChatClearDataCallback and one through EndChatCallback. Message actions
 * and data fetches are forwarded to the view model, except file uploads, which open a file picker.
 * initDataStores must run before onActivityCreated, because every view model call is skipped while
 * the view model is null.
 */
package com.zoho.gc.livechat.asService

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.livechat.BaseChatFragment
import com.zoho.gc.livechat.R
import com.zoho.gc.livechat.ZohoGC
import com.zoho.gc.livechat.database.LocalDataSource
import com.zoho.gc.livechat.util.ChatUtils
import com.zoho.gc.livechat.util.I18nPreferences
import com.zoho.gc.livechat.util.ZDGCEndChat

/**
 * Fragment for Chat alone with progress bar.
 */

class GCChatFragment() : BaseChatFragment() {

    /**
     * Null until initDataStores runs. Every use goes through ?. so earlier calls do nothing.
     */
    private var chatViewModel: LiveChatViewModel? = null

    private var chatViewModelFactory: SessionViewModelFactory? = null

    private val endChatObserver = Observer<ZDGCEndChat?> { handleEndChat(it) }

    companion object {

        /**
         * Lets ChatClearDataCallback reach the private view model. Returns null before
         * initDataStores.
         */
        fun getChatViewModel(fragment: GCChatFragment): LiveChatViewModel? {
            return fragment.chatViewModel
        }

        /**
         * Written as an extension so it can read the fragment's isBot, botId and flowId. Only
         * DELETE acts, and any other value, including null, is ignored.
         */
        fun GCChatFragment.handleEndChat(chat: ZDGCEndChat?) {
            when (chat) {
                ZDGCEndChat.DELETE -> {
                    // The two handlers differ only in their callback: one restores the session in
                    // place, the other finishes the activity.
                    ChatUtils.showEndChatDialog(
                        requireContext(),
                        {
                            val fId: String = if (this.isBot) {
                                botId
                            } else {
                                this.flowId
                            }
                            ChatUtils.clearData(requireContext(), ChatClearDataCallback(this), fId)
                        },
                        {
                            val fId: String = if (this.isBot) {
                                botId
                            } else {
                                this.flowId
                            }
                            ChatUtils.clearData(requireContext(), EndChatCallback(this), fId)
                        }
                    )
                }
                else -> {}
            }

        }

    }

    override fun initDataStores(
        chatDataStore: NewChatDataStoreInterface,
        chatResourceDataSource: ZDChatLocalDataStore,
        localDataSource: LocalDataSource
    ) {
        // Uses the same bot-or-flow choice as handleEndChat, so data is cleared for the id the
        // view model was built with.
        val fId: String = if (isBot) botId else flowId
        chatViewModelFactory = SessionViewModelFactory(
            fId,
            isBot,
            orgId,
            localDataSource,
            chatResourceDataSource,
            chatDataStore
        )
        // The provider is scoped to this fragment, so an existing LiveChatViewModel in its store
        // is returned and the factory is only used when none exists yet.
        val viewModel = ViewModelProvider(this, chatViewModelFactory as SessionViewModelFactory)
            .get(LiveChatViewModel::class.java)
        bindViewModel(viewModel)
        chatViewModel = viewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gc_chat, container, false)
    }

    private fun observeEndChat() {
        // Observing with viewLifecycleOwner ties the observer to the view, and calling this again
        // from onPermissionGranted reuses the same observer, so no duplicate is added.
        chatViewModel?.endChatLiveData?.observe(viewLifecycleOwner, endChatObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
        // progressBar is inherited, and the !! depends on the layout containing R.id.loader.
        progressBar = view.findViewById(R.id.loader)
        DrawableCompat.setTint(
            progressBar!!.indeterminateDrawable,
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The configured ZohoGC locale takes precedence. Otherwise the first device locale is
        // used. Both are lowercased, so "en_US" becomes "en_us" before toLocaleCode.
        var labelLang: String? = ZohoGC.locale?.toString()?.lowercase()
        if(labelLang==null) {
            labelLang = ConfigurationCompat.getLocales(resources.configuration)[0].toString().lowercase()
        }

        val chatLang: String = ChatUtils.toLocaleCode(labelLang)
        // Both branches yield a string equal to chatLang, and the same holds for pLang below.
        val cLang =
            if (chatLang == I18nPreferences(requireContext()).getTimezoneLanguage()) I18nPreferences(requireContext()).getTimezoneLanguage() else chatLang
        if (chatLang == I18nPreferences(requireContext()).getTimezoneLanguage()) {
            I18nPreferences(requireContext()).getTimezoneVersion()
        }
        val pLang =
            if (chatLang == I18nPreferences(requireContext()).getLabelsLanguage()) I18nPreferences(requireContext()).getLabelsLanguage() else chatLang
        if (chatLang == I18nPreferences(requireContext()).getLabelsLanguage()) {
            I18nPreferences(requireContext()).getLabelsVersion()
        }
        chatViewModel?.setOrgId(pLang)
        chatViewModel?.setChatId(cLang)
        // Registered here, once the view exists, because the observer is tied to
        // viewLifecycleOwner.
        observeEndChat()
    }

    override fun onDataCleared() {
        chatViewModel?.restoreSession()
    }

    override fun onPermissionGranted() {
        observeEndChat()
    }



    override fun onAction(
        message: Message,
        action: String,
        requestData: HashMap<String, Any>
    ) {
        chatViewModel?.onMessageAction(message, action, requestData)
    }

    override fun onAction(
        sessionId: String,
        messageId: String,
        action: String,
        requestData: HashMap<String, Any>
    ) {
        // A missing "acceptedType" entry turns into the string "null" through toString. The picker
        // only opens if findMessageById calls back with a message.
        if (action == "onFileUpload") {
            val acceptedType =
                requestData["acceptedType"].toString()
            chatViewModel?.findMessageById(messageId) { message ->
                launchFilePicker(acceptedType, message)
            }
        } else {
            // All other actions go to the view model unchanged.
            chatViewModel?.dispatchEvent(sessionId, messageId, action, requestData)
        }
    }

    override fun onDataFetch(
        sessionId: String,
        messageId: String,
        action: String,
        queryData: HashMap<String, Any>,
        callback: (HashMap<String, Any>) -> Unit
    ) {
        // If the view model is still null, callback is never invoked.
        chatViewModel?.handleActionWithCallback(
            sessionId, messageId, action, queryData, callback
        )
    }
}
