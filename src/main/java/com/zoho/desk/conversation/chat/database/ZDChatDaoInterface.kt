/*
 * Read and write contract for label resources, shared by ZDChatDao and ZDChatLocalDataStore.
 */
package com.zoho.desk.conversation.chat.database

import com.zoho.desk.conversation.database.ZDLabelEntity
import kotlinx.coroutines.flow.Flow

interface ZDChatDaoInterface {

    val resources: Flow<List<ZDLabelEntity>>

    fun updateResource(labels: java.util.ArrayList<ZDLabelEntity>)


}
