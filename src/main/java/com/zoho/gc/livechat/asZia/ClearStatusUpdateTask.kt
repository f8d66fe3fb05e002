/*
 * Blanks status and message, then saves the chat through newChatDataStore; meta is left as it was.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Chat

inline fun Chat.clearStatusUpdateTask( viewModel: ZiaChatViewModel){
    status = ""
    message = ""
    viewModel.newChatDataStore.updateChat(this)
}
