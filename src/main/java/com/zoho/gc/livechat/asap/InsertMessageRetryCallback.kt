/*
 * Callback that hands the message's chat, the stored message map and the map it is given to the
 * view model's updateChat.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message
import java.util.HashMap

class InsertMessageRetryCallback(
    private val viewModel: ChatViewModel,
    private val message: Message,
    private val messageMap: HashMap<String, Any>
) : (HashMap<String, Any>) -> Unit {
    override fun invoke(map: HashMap<String, Any>) {
        viewModel.updateChat(message.chat, messageMap, map)
    }
}
