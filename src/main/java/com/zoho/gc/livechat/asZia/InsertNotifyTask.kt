/*
 * Inserts the message into newChatDataStore, then, within withAuthToken, calls fetchMessages for
 * the message's chat with paramsMap and the supplied value.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken

inline fun insertNotifyTask(viewModel: ZiaChatViewModel, message: Message, paramsMap: HashMap<String, Any>){
    viewModel.newChatDataStore.insertMessage(message)
    withAuthToken{
        viewModel.fetchMessages(message.chat,paramsMap,it)
    }
}
