/*
 * Empties the chat's status and message, then writes the chat back to storage.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat

internal suspend fun ChatResetCoroutine(chat: Chat, viewModel: LiveChatViewModel){
    chat.status = ""
    chat.message = ""
    viewModel.newChatDataStore.updateChat(chat)
}
