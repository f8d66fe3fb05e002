/*
 * After waiting the view model's throttle delay, hands the given hashtable, the session id and the
 * chat data store to the parser, and launches a main-thread post of any message it returns.
 */
package com.zoho.gc.livechat.asap

import androidx.lifecycle.viewModelScope
import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.util.ChatMessageParser
import java.util.Hashtable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DelayedLookupSuspend(private val viewModel: ChatViewModel,
                             private val hashtable: Hashtable<String, Any?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(viewModel.computeThrottleDelay())

        val parsed: Message? = ChatMessageParser.parseAndStoreMessage(hashtable, viewModel.sessionId, viewModel.newChatDataStore)
        // A null parse result ends the call with nothing posted or launched.
        if (parsed != null) {
            viewModel.viewModelScope.launch(Dispatchers.Main, block = PostMessageSuspend(viewModel, parsed))
        }
    }
}
