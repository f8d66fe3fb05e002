/*
 * Flags a chat as skipped by setting its meta to a one-entry GC_SKIPPED JSON list and clearing its
 * status. It then saves the chat and, inside withAuthToken, refetches the message's chat using
 * that block's orgId.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.ChatViewModel

internal suspend fun ChatSkipCoroutine(chat: Chat, message: Message, viewModel: LiveChatViewModel){
    chat.meta = "[{\"name\":\"GC_SKIPPED\",\"value\":\"true\"}]"
    chat.status = ""
    viewModel.newChatDataStore.updateChat(chat)
    ChatViewModel.withAuthToken { orgId ->
        viewModel.fetchMessagesWithHeaders(message.chat, orgId)
    }
}
