/*
 * Blanks the chat's meta and status, then saves the chat through newChatDataStore.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Chat

inline fun Chat.clearChatMetaTask(viewModel: ZiaChatViewModel){
    meta = ""
    status = ""
    viewModel.newChatDataStore.updateChat(this)
}
