/*
 * Writes the given time-zone entities to the view model's local chat store; run must be called
 * from a coroutine.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.database.ZDTimeZoneEntity

class TimeZoneUpdater(
    private val viewModel: ChatViewModel,
    private val timeZones: ArrayList<ZDTimeZoneEntity>,
) {
    suspend fun run() {
        viewModel.chatLocalDataSource.updateTimeZone(timeZones)
    }
}
