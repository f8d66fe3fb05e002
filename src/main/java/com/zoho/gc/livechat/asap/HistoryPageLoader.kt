package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.database.ZDGCSessionEntity

/**
 * Loads the first page of history for the captured session: offset 0, up to 50 messages.
 */
class HistoryPageLoader(private val viewModel: ChatViewModel, private val entity: ZDGCSessionEntity) : Function1<HashMap<*, *>, Unit> {
    override fun invoke(map: HashMap<*, *>) {
        viewModel.fetchMessages(entity.id, map, 0L, 50L)
    }
}
