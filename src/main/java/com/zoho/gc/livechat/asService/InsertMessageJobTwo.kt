/*
 * Runs the same steps as InsertMessageJob: the message is stored, then fetchMessages runs for its
 * chat inside withAuthToken's callback.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.ChatViewModel
import java.util.HashMap

fun LiveChatViewModel.`InsertMessageJobTwo`(message: com.zoho.desk.conversation.pojo.Message, hashMap: HashMap<String, Any>) {
    newChatDataStore.insertMessage(message = message)
    ChatViewModel.withAuthToken { fetchMessages(message.chat, hashMap, it) }
}
