/*
 * Inserts the message into newChatDataStore first, then, inside withAuthToken, calls fetchMessages
 * for the message's chat with paramsMap and the value withAuthToken supplies.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken

inline fun insertMessageTask(viewModel: ZiaChatViewModel, message: Message, paramsMap: HashMap<String, Any>){
    viewModel.newChatDataStore.insertMessage(message)
    withAuthToken{
        viewModel.fetchMessages(message.chat,paramsMap,it)
    }
}
