/*
 * Collects the stored last messages for the view model's session and flow, posting the first as
 * the last message and the full list as pending; empty emissions post nothing.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.flow.collectLatest

class LastMessageObserver(private val viewModel: ZiaChatViewModel) {
    suspend fun observe() {
        viewModel.newChatDataStore.getLastMessage(viewModel.sessionId, viewModel.flowId)
            .collectLatest { messages ->
                if (messages.isNotEmpty()) {
                    viewModel.lastMessageLiveData.postValue(messages.firstOrNull())
                    // ArrayList(messages) copies the list before it is posted.
                    val pendingMessages = ArrayList<Message>(messages)
                    viewModel.pendingMessagesLiveData.postValue(pendingMessages)
                }
            }
    }

}
