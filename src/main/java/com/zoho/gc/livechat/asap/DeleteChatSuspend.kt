/*
 * Coroutine body that deletes the given chat through the view model's chat data store, ignoring
 * its scope argument.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Chat
import kotlinx.coroutines.CoroutineScope

class DeleteChatSuspend(private val chat: Chat, private val viewModel: ChatViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.newChatDataStore.deleteChat(chat)
    }
}
