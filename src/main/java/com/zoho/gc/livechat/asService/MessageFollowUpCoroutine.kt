/*
 * Refetches the message's chat with the caller's headers inside ChatViewModel.withAuthToken,
 * passing along the orgId that block receives.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.ChatViewModel

internal suspend fun MessageFollowUpCoroutine(viewModel: LiveChatViewModel, message: Message, headers: HashMap<String, Any>){
    ChatViewModel.withAuthToken { orgId ->
        viewModel.fetchMessages(message.chat, headers, orgId)
    }
}
