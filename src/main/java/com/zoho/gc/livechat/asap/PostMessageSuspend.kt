/*
 * Coroutine body that posts a new single-element list holding the message to the view model's
 * messages LiveData.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.CoroutineScope

class PostMessageSuspend(private val viewModel: ChatViewModel, private val message: Message) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.messagesLiveData.postValue(arrayListOf(message))
    }
}
