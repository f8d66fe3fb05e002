/*
 * Clears a chat's error state by blanking its status and message, then saves the chat.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Chat

internal fun clearChatErrorTask(chat: Chat, viewModel: ChatViewModel) {
    chat.status = ""
    chat.message = ""
    viewModel.newChatDataStore.updateChat(chat)
}
