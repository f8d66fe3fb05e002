/*
 * Inserts the message into the chat data store first, then refetches its chat with the given
 * headers inside withAuthToken, using its orgId.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.ChatViewModel

internal suspend fun MessageInsertCoroutine(viewModel: LiveChatViewModel, message: Message, headers: HashMap<String, Any>){
    viewModel.newChatDataStore.insertMessage(message)
    ChatViewModel.withAuthToken { orgId ->
        viewModel.fetchMessages(message.chat, headers, orgId)
    }
}
