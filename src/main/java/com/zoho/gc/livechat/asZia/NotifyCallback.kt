/*
 * When invoked, fetches messages for the held message's chat with the stored paramsMap and passes
 * the received map through as the third argument.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message

class NotifyCallback(private val viewModel: ZiaChatViewModel, private val message: Message,
                     private val paramsMap: HashMap<String, Any>):Function1<HashMap<String, Any>, Unit> {
    override fun invoke(p1: HashMap<String, Any>) {
        viewModel.fetchMessages(message.chat,paramsMap,p1)
    }
}
