/*
 * Sets the chat's status to "ERROR" and its message to the given text, then saves it through
 * newChatDataStore.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Chat

inline fun Chat.errorStatusUpdateTask(message: String, viewModel: ZiaChatViewModel){
    status = "ERROR"
    this.message = message
    viewModel.newChatDataStore.updateChat(this)
}
