/*
 * Makes no local store update; it only fetches messages for the message's chat with paramsMap
 * inside withAuthToken.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken

inline fun resendMessageTask(viewModel: ZiaChatViewModel, message: Message, paramsMap: HashMap<String, Any>){
    withAuthToken{
        viewModel.fetchMessages(message.chat,paramsMap,it)
    }
}
