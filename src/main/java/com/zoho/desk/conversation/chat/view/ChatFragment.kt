/*
 * Shows one chat session as a bottom-anchored list fed by a paged flow from ChatMessagesViewModel,
 * and passes user actions from list items on to whichever parent fragment or activity implements
 * ZDChatActionsInterface. onCreate reads the session and app ids from the arguments that
 * newInstance sets, before the lazily built view model factory needs them. Pages are collected for
 * the view's lifetime. Each page clears the adapter's enabled flag, and an upward scroll near the
 * top sets it again while asking the host to sync older messages with a syncChat action. Requests
 * to open a carousel item's detail view start ZDCarouselActivity here and are not passed to the
 * host.
 */
package com.zoho.desk.conversation.chat.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.carousel.ZDCarouselActivity
import com.zoho.desk.conversation.chat.adapter.ChatMessageAdapter
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.database.ZDChatDb
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDThemeUtil
import kotlinx.coroutines.launch

class ChatFragment : Fragment() {

    private var sessionId:String? = null
    private var appId:String? = null

    var lastKnownMessageId = ""

    /**
     * Resolved once, on first use. A parent fragment that implements the interface wins over the
     * activity; with neither, the miss is logged and every forwarded action or data fetch is
     * dropped.
     */
    private val chatInteractionInterface: ZDChatActionsInterface? by lazy {
        when {
            parentFragment is ZDChatActionsInterface -> {
                parentFragment as ZDChatActionsInterface
            }
            activity is ZDChatActionsInterface -> {
                activity as ZDChatActionsInterface
            }
            else -> {
                Logger.checkAndLogMessage("$context must implement ZDChatInteractionEventInterface")
                null
            }
        }
    }

    private val newChatDataStore by lazy {
        NewChatDataStoreFactory.create(requireContext())
    }

    private val viewModelFactory by lazy {
        // Must first be touched after onCreate has read the arguments. A missing sessionId or
        // appId, or a null database instance, throws here on first access.
        ChatViewModelFactory(ZDChatDb.getInstance(requireContext())!!,sessionId!!,appId!!,newChatDataStore)
    }

    private val viewModel by lazy {
        // Scoped to this fragment, so the factory runs only when the fragment's store holds no
        // ChatMessagesViewModel yet.
        ViewModelProvider(this,viewModelFactory)[ChatMessagesViewModel::class.java]
    }

    private val adapter by lazy {
        ChatMessageAdapter(actionListener)
    }

    /**
     * Handed to the adapter as its listener. Calls whose action is empty are ignored rather than
     * forwarded.
     */
    val actionListener =  object : ZDChatActionsInterface {
        override fun onAction(message: Message, action: String, requestData: HashMap<String, Any>) {
            if (action != "") {
                chatInteractionInterface?.onAction(message, action, requestData)
            }
        }
        override fun onAction(sessionId: String, messageId: String, action: String, requestData: HashMap<String, Any>) {
            // Handled here and not forwarded: the carousel detail screen is started for a result
            // with the message id and the type, position and clickable flag from requestData.
            if (action == "openDetailView") {
                val type = requestData["type"].toString()
                // position must be present with a string form that parses as an Int, or this
                // throws. isClickable becomes true only for the text true in any letter case, so a
                // missing key gives false.
                val position = requestData["position"].toString().toInt()
                val isClickable = requestData["isClickable"].toString().toBoolean()
                val carouselDetailIntent = Intent(context, ZDCarouselActivity::class.java)
                carouselDetailIntent.putExtra("messageId", messageId)
                carouselDetailIntent.putExtra("position", position)
                carouselDetailIntent.putExtra("isClickable", isClickable)
                carouselDetailIntent.putExtra("type", type)
                startActivityForResult(carouselDetailIntent, DETAIL_PREVIEW_REQUEST_CODE)

            } else {
                // Moving focus to the dummy field before closing the keyboard takes focus away
                // from whatever view held it after a choice is submitted or a message skipped.
                if(action == "submitChoice" || action == "onMessageSkipped"){
                    val dummyEditView = view?.findViewById<EditText>(R.id.dummy)
                    dummyEditView?.apply {
                        requestFocus()
                        ZDUIUtil.closeKeyBoard(this)
                    }
                }
                chatInteractionInterface?.onAction(sessionId, messageId, action, requestData)
            }

        }

        override fun onDataFetch(sessionId: String, messageId: String, action: String, queryData: HashMap<String, Any>, callback: (HashMap<String, Any>) -> Unit) {
            if (action != "") {
                chatInteractionInterface?.onDataFetch(sessionId, messageId, action, queryData, callback)
            }
        }
    }

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        sessionId = arguments?.getString("sessionId")
        appId = arguments?.getString("appId")
    }

    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle?):View {
        return inflater.inflate(R.layout.new_fragment_chat, container, false)
    }

    override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val chatList = view.findViewById<RecyclerView>(R.id.chat_list)
        val scrollDownButton = view.findViewById<FloatingActionButton>(R.id.scroll_down_button)

        val chatLayoutManager = LinearLayoutManager(requireContext())
        // Items stack from the bottom, so a short chat sits against the lower edge of the list.
        chatLayoutManager.stackFromEnd = true
        chatList.layoutManager = chatLayoutManager

        chatList.adapter = adapter

        viewLifecycleOwner.lifecycleScope.launch {
            // A page is submitted until the newer one ends it: cancelling one still being diffed
            // left the list's count ahead of what RecyclerView was told. Each new page clears
            // enabled so the next upward scroll may request older messages again.
            viewModel.pagingFlow.collect {
                adapter.enabled = false
                adapter.submitData(it)
            }
        }

        ViewCompat.setBackgroundTintList(
            scrollDownButton,
            ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
        )
        ImageViewCompat.setImageTintList(
            scrollDownButton,
            ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)))

        scrollDownButton.setOnClickListener {
            // Scrolls toward the end of the list, where the last item sits.
            chatList.smoothScrollToPosition(adapter.itemCount)
        }

        // Hidden at start. The scroll listener shows it once the last item is out of view.
        scrollDownButton.hide()

        chatList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItemPosition = chatLayoutManager.findLastVisibleItemPosition()
                // Example: with 20 items the button hides while position 19 is visible and shows
                // while only positions up to 18 are.
                if (lastVisibleItemPosition >= chatLayoutManager.itemCount - 1) scrollDownButton.hide()
                else scrollDownButton.show()

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (dy < 0) {
                    //Scrolling upwards
                    if (chatLayoutManager.findFirstVisibleItemPosition() < 10 && adapter.itemCount > 0 && !adapter.enabled) {
                        // An older-message request needs an upward scroll, a first visible
                        // position below 10, a non-empty list and no request since the last page.
                        // A chat index of 1 on the first loaded item marks the start of the chat,
                        // so nothing older is asked for.
                        val lastMessageId = adapter.peek(0)?.message?.chat?.index == 1L
                        if (!lastMessageId) {
                            // Set before the request, so later scroll events skip it until the
                            // next submitted page clears the flag.
                            adapter.enabled = true
                            adapter.peek(0)?.apply {
                                val fromIndex = message.chat.index
                                // Older messages are requested from the first loaded item's chat
                                // index, or 0 when that index is null. Going through
                                // actionListener sends syncChat on to the host.
                                val query = hashMapOf<String, Any>("fromIndex" to (fromIndex
                                    ?: 0L))
                                actionListener.onAction(
                                    message.chat.sessionId, message.chat.messageId, "syncChat", query
                                )
                            }
                        }
                    }
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Closes any open keyboard whenever the fragment returns to the foreground.
        view?.let {
            ZDUIUtil.closeKeyBoard(it)
        }
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        if(requestCode == SPEECH_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                val results = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (results != null) {
                    val spokenText = results[0]
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        /**
         * Request code for the carousel detail screen that actionListener starts.
         */
        const val DETAIL_PREVIEW_REQUEST_CODE = 100
        const val SPEECH_REQUEST_CODE = 101

        @JvmStatic
        fun newInstance(sessionId: String, botId: String) =
            ChatFragment().apply {
                // The bot id is stored under appId, the key that onCreate reads back.
                arguments = Bundle().apply {
                    putString("sessionId", sessionId)
                    putString("appId", botId)
                }
            }
    }

}
