/*
 * Stores the message in the chat data store, then refetches its chat with the given headers under
 * withAuthToken; these steps match MessageInsertCoroutine.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.ChatViewModel

internal suspend fun MessageInsertRetryCoroutine(viewModel: LiveChatViewModel, message: Message, headers: HashMap<String, Any>){
    viewModel.newChatDataStore.insertMessage(message)
    ChatViewModel.withAuthToken { orgId ->
        viewModel.fetchMessages(message.chat, headers, orgId)
    }
}
