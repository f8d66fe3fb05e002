/*
 * Writes nothing locally; it only refetches the message's chat with the given headers inside
 * withAuthToken, passing that block's orgId along.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.ChatViewModel

internal suspend fun MessageRetryCoroutine(viewModel: LiveChatViewModel, message: Message, headers: HashMap<String, Any>){
    ChatViewModel.withAuthToken { orgId ->
        viewModel.fetchMessages(message.chat, headers, orgId)
    }
}
