package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.withAuthToken

inline fun insertNotifyTask(viewModel: ZiaChatViewModel, message: Message, paramsMap: HashMap<String, Any>){
    // The message is stored before the fetch, just as insertMessageTask does.
    viewModel.dataStore.insertMessage(message)
    withAuthToken{
        viewModel.fetchMessages(message.chat,paramsMap,it)
    }
}
