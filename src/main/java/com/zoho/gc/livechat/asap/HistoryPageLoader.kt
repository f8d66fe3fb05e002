/*
 * Called with a map, it fetches the stored session's messages from the view model, passing 0 and
 * 50 as the last two arguments.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.database.ZDGCSessionEntity

class HistoryPageLoader(private val viewModel: ChatViewModel, private val entity: ZDGCSessionEntity) : Function1<HashMap<String, Any>, Unit> {
    override fun invoke(map: HashMap<String, Any>) {
        viewModel.fetchMessages(entity.sessionId, map, 0L, 50L)
    }
}
