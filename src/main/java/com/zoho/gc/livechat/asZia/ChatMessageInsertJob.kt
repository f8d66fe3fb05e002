/*
 * Stores one message in the local chat store, then hands it with the chat map to a NotifyCallback
 * wrapped by withAuthToken.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message

internal class ChatMessageInsertJob(
    private val viewModel: ZiaChatViewModel,
    private val message: Message,
    private val chatMap: HashMap<String, Any>
) {

    fun run() {
        viewModel.newChatDataStore.insertMessage(message)
        // The insert call is made before the token-wrapped notify starts.
        com.zoho.gc.livechat.ChatViewModel.withAuthToken(NotifyCallback(viewModel, message, chatMap))
    }

}
