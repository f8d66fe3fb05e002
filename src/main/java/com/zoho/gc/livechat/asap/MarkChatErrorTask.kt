/*
 * Flags a chat with status ERROR and the given error text, then saves it.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Chat

internal fun markChatErrorTask(chat: Chat, errorStr: String, viewModel: ChatViewModel) {
    chat.status = "ERROR"
    chat.message = errorStr
    viewModel.newChatDataStore.updateChat(chat)
}
