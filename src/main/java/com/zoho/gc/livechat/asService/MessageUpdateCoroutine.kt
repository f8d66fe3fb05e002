/*
 * Makes no local write and refetches the message's chat with the caller's headers via
 * withAuthToken, the same steps as MessageRetryCoroutine.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.ChatViewModel

internal suspend fun MessageUpdateCoroutine(viewModel: LiveChatViewModel, message: Message, headers: HashMap<String, Any>){
    ChatViewModel.withAuthToken { orgId ->
        viewModel.fetchMessages(message.chat, headers, orgId)
    }
}
