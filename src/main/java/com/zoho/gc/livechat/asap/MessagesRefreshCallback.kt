/*
 * When any response arrives, whatever its status or body, it fetches the current session's
 * messages again with arguments 0 and 5. It uses the map that withAuthToken supplies.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken
import com.zoho.gc.livechat.network.ResponseListener
import retrofit2.Response
import java.util.Hashtable

class MessagesRefreshCallback(private val viewModel: ChatViewModel) :
    ResponseListener<Hashtable<String, Any>> {
    override fun onResponse(response: Response<Hashtable<String, Any>>) {
        with(viewModel) {
            withAuthToken {
                fetchMessages(sessionId, it, 0L, 5L)
            }
        }
    }
}
