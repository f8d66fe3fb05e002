/*
 * Coroutine body that inserts the message into the chat data store, then passes withAuthToken a
 * callback that updates the message's chat from the map it receives.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken
import com.zoho.desk.conversation.pojo.Message
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope

class InsertMessageSuspend(
    private val viewModel: ChatViewModel,
    private val message: Message,
    private val messageMap: HashMap<String, Any>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.newChatDataStore.insertMessage(message)
        // The insert call has returned before the token is requested.
        withAuthToken(InsertMessageCallback(viewModel, message, messageMap))
    }
}
