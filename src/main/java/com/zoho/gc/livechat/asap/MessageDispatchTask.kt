/*
 * Without storing the message locally, runs updateChat for its chat with params and the value
 * withAuthToken hands its callback.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken
import com.zoho.desk.conversation.pojo.Message

import java.util.HashMap

internal fun messageDispatchTask(viewModel: ChatViewModel, message: Message, params: HashMap<String, Any>) {
    withAuthToken { viewModel.updateChat(message.chat, params, it) }
}
