/*
 * Removes the given chat from the view model's newChatDataStore and does nothing else.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Chat

inline fun deleteChatTask(chat: Chat, viewModel: ZiaChatViewModel){
    viewModel.newChatDataStore.deleteChat(chat)
}
