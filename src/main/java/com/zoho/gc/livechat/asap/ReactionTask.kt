/*
 * Saves a reaction flag into the chat's meta, then sends a session request with the token.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken
import com.zoho.desk.conversation.pojo.Chat

internal fun reactionTask(chat: Chat, reaction: String, viewModel: ChatViewModel, reaction1: String) {
    // Any value but "down", such as "up", stores 1; "down" stores 0.
    chat.meta = "[{\"name\":\"REACTION\",\"value\":\"${if (reaction != "down") "1" else "0"}\"}]"
    viewModel.newChatDataStore.updateChat(chat)
    withAuthToken { token -> viewModel.sendSessionRequest(token, reaction, reaction1) }
}
