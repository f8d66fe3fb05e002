/*
 * Runs updateChat from the withAuthToken callback; of the message, only its chat field is used
 * here.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken
import com.zoho.desk.conversation.pojo.Message

import java.util.HashMap

internal fun messageSyncTask(viewModel: ChatViewModel, message: Message, params: HashMap<String, Any>) {
    withAuthToken { viewModel.updateChat(message.chat, params, it) }
}
