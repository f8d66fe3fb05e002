/*
 * Handles the server's reply to a sent chat message. The reply body is turned into a message for
 * the current session and app. An IO coroutine then writes it over the local entry keyed by the
 * original message id, and the session is marked inactive.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Chat
import com.zoho.gc.livechat.network.ResponseListener
import com.zoho.gc.livechat.util.ChatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.Hashtable

class ChatMessageCallback(
    private val viewModel: ChatViewModel,
    private val chat: Chat,
) : ResponseListener<Hashtable<String, Any>> {
    override fun onResponse(response: Response<Hashtable<String, Any>>) {
        response.body()?.also {
            val message = ChatUtils.toMessage(it, viewModel.sessionId, viewModel.appId)
            CoroutineScope(Dispatchers.IO).launch {
                viewModel.newChatDataStore.updateChat(message, chat.messageId)
            }
        }
        // This also runs when the body is null, so an empty reply still clears the active flag.
        viewModel.sessionActive.postValue(false)
    }
}
