/*
 * When invoked with a map, fetches messages for the held message's chat and passes that map
 * through as fetchMessages' third argument.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message

class MessageSendCallback(private val text: String, private val viewModel: ZiaChatViewModel,
                          private val message: Message):Function1<HashMap<String, Any>, Unit> {
    override fun invoke(p1: HashMap<String, Any>) {
        // The params map holds only the key "message", mapped to the stored text.
        var paramsMap = hashMapOf<String, Any>(Pair("message",text))
        viewModel.fetchMessages(message.chat,paramsMap,p1)
    }
}
