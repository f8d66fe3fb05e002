/*
 * Marks a chat as skipped in its meta, clears its status and saves it before the token step.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken
import com.zoho.desk.conversation.pojo.Chat

internal fun skipChatTask(chat: Chat, viewModel: ChatViewModel, action: String) {
    chat.meta = "[{\"name\":\"GC_SKIPPED\",\"value\":\"true\"}]"
    chat.status = ""
    viewModel.newChatDataStore.updateChat(chat)
    // ActionRequestCallback passes the map from withAuthToken to submitAction with this action.
    withAuthToken(ActionRequestCallback(viewModel, action))
}
