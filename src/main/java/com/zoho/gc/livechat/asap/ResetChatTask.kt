/*
 * Blanks a chat's meta and status and saves it; its message text is left unchanged.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Chat

internal fun resetChatTask(chat: Chat, viewModel: ChatViewModel) {
    chat.meta = ""
    chat.status = ""
    viewModel.newChatDataStore.updateChat(chat)
}
