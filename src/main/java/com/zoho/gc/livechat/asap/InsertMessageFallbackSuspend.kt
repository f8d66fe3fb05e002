/*
 * Coroutine body that inserts the message into the chat data store, then gives withAuthToken a
 * fallback callback that updates the message's chat from the map it receives.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken
import com.zoho.desk.conversation.pojo.Message
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope

class InsertMessageFallbackSuspend(
    private val viewModel: ChatViewModel,
    private val message: Message,
    private val messageMap: HashMap<String, Any>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.newChatDataStore.insertMessage(message)
        // The insert call has returned before withAuthToken is asked for a token.
        withAuthToken(InsertMessageFallbackCallback(viewModel, message, messageMap))
    }
}
