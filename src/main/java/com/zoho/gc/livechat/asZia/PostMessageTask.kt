/*
 * Unlike insertMessageTask, stores nothing locally; it only fetches messages for the message's
 * chat with paramsMap inside withAuthToken.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken

inline fun postMessageTask(viewModel: ZiaChatViewModel, message: Message, paramsMap: HashMap<String, Any>){
    withAuthToken { authToken ->
        viewModel.fetchMessages(message.chat, paramsMap, authToken)
    }
}
