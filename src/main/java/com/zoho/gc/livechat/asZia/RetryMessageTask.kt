/*
 * Fetches messages for the message's chat with paramsMap and the value withAuthToken provides, and
 * stores nothing locally.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken

inline fun retryMessageTask(viewModel: ZiaChatViewModel, message: Message, paramsMap: HashMap<String, Any>){
    withAuthToken{
        viewModel.fetchMessages(message.chat,paramsMap,it)
    }
}
