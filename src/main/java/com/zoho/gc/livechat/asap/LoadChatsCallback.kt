/*
 * Callback that fetches messages for the stored session from the stored timestamp, passing the
 * received map as the token argument and a fixed 50L.
 */
package com.zoho.gc.livechat.asap

import java.util.HashMap

class LoadChatsCallback(viewModel: ChatViewModel, sessionId: String, timestamp: Long) : (HashMap<String, Any>) -> Unit {
    val viewModel: ChatViewModel = viewModel
    val sessionId: String = sessionId
    val timestamp: Long = timestamp
    override fun invoke(token: HashMap<String, Any>) {
        viewModel.fetchMessages(sessionId, token, timestamp, 50L)
    }
}
