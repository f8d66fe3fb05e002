/*
 * Writes the given label entities to the view model's local chat store; run must be called from a
 * coroutine.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.database.ZDLabelEntity

class LabelUpdater(
    private val viewModel: ChatViewModel,
    private val labels: ArrayList<ZDLabelEntity>,
) {
    suspend fun run() {
        viewModel.chatLocalDataSource.updateResource(labels)
    }
}
