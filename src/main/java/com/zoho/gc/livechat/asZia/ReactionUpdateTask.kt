/*
 * Sets meta to a single REACTION entry whose value is "0" when sub is "down" and "1" for any other
 * sub, then saves the chat.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Chat

inline fun Chat.reactionUpdateTask(sub:String, viewModel: ZiaChatViewModel){
    meta = "[{\"name\":\"REACTION\",\"value\":\"${if (sub == "down") 0 else 1}\"}]"
    viewModel.newChatDataStore.updateChat(this)
}
