/*
 * Saves the message to the data store first, then calls updateChat for its chat from within the
 * withAuthToken callback.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken
import com.zoho.desk.conversation.pojo.Message

import java.util.HashMap

internal fun insertMessageTask(viewModel: ChatViewModel, message: Message, params: HashMap<String, Any>) {
    viewModel.newChatDataStore.insertMessage(message)
    withAuthToken { viewModel.updateChat(message.chat, params, it) }
}
