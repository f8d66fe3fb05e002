/*
 * Waits the view model's throttle delay, then writes one message to the chat store, either
 * updating an existing chat or inserting it.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.delay

internal class DelayedChatUpdateJob(
    private val viewModel: ZiaChatViewModel,
    private val message: Message,
    private val chat: Chat
) {

    suspend fun run() {
        delay(viewModel.computeThrottleDelay())
        // Only the exact direction "in" updates the chat keyed by messageId; any other value is
        // inserted as new.
        if (message.chat.direction == "in") {
            viewModel.newChatDataStore.updateChat(message, chat.messageId)
        } else {
            viewModel.newChatDataStore.insertMessage(message)
        }
    }

}
