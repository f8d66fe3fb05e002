/*
 * Suspends for the view model's throttle delay, then inserts the whole message list in a single
 * store call.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.delay

internal class DelayedMessagesInsertJob(
    private val repository: ZiaChatViewModel,
    private val messages: ArrayList<Message>
) {

    suspend fun run() {
        delay(repository.computeThrottleDelay())
        repository.newChatDataStore.insertMessages(messages)
    }

}
