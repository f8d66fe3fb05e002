/*
 * Function object that sends a chat update whose parameter map holds only the message text,
 * passing the map it receives as updateChat's third argument.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message

import java.util.HashMap

internal class MessageParamsCallback(
    private val messageText: String,
    private val viewModel: ChatViewModel,
    private val message: Message
) : (HashMap<String, Any>) -> Unit {
    override fun invoke(queryParams: HashMap<String, Any>) {
        // A fresh map is built on each call, so only the message text is sent in it.
        val params = HashMap<String, Any>()
        params["message"] = messageText
        viewModel.updateChat(message.chat, params, queryParams)
    }
}
