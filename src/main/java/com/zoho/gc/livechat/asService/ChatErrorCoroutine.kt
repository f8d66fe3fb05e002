/*
 * Marks the chat ERROR with the error text as its message, then persists the chat.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat

internal suspend fun ChatErrorCoroutine(chat: Chat, errorMessage: String, viewModel: LiveChatViewModel){
    chat.status = "ERROR"
    chat.message = errorMessage
    viewModel.newChatDataStore.updateChat(chat)
}
