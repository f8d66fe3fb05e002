/*
 * Empties the chat's meta and status, then writes the chat back to storage.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat

internal suspend fun ChatMetaClearCoroutine(chat: Chat, viewModel: LiveChatViewModel){
    chat.meta = ""
    chat.status = ""
    viewModel.newChatDataStore.updateChat(chat)
}
