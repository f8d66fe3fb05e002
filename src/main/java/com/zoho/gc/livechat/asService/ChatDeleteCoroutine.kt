/*
 * Deletes the given chat through the view model's chat data store.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Chat

internal suspend fun ChatDeleteCoroutine(chat: Chat, viewModel: LiveChatViewModel){
    viewModel.newChatDataStore.deleteChat(chat)
}
