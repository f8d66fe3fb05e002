/*
 * Forwards label reads and writes to the given ZDChatDaoInterface. updateTimeZone accepts time
 * zones but discards them.
 */
package com.zoho.desk.conversation.chat.database

import com.zoho.desk.conversation.database.ZDLabelEntity
import com.zoho.desk.conversation.database.ZDTimeZoneEntity
import kotlinx.coroutines.flow.Flow

class ZDChatLocalDataStore(val dao: ZDChatDaoInterface):ZDChatDaoInterface {


    /**
     * Reads dao.resources on every access rather than caching the flow.
     */
    override val resources: Flow<List<ZDLabelEntity>>
        get() = dao.resources

    override fun updateResource(labels: java.util.ArrayList<ZDLabelEntity>) {
        dao.updateResource(labels)
    }

    fun updateTimeZone(timeZones: java.util.ArrayList<ZDTimeZoneEntity>) {
        // Time zones are not stored locally.
    }
}
