/*
 * Acts as a map callback that forwards each map, with the held view model, to sendSessionRequest.
 */
package com.zoho.gc.livechat.asService

import java.util.HashMap

class `ForwardMapCallback`(private val service: LiveChatViewModel) : ((HashMap<String, Any>) -> Unit) {
    override fun `invoke`(it: HashMap<String, Any>) {
        LiveChatViewModel.sendSessionRequest(service, it)
    }
}
