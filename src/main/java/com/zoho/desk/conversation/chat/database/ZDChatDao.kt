/*
 * Room DAO for label resources. It observes the value column of the resources table as a flow and
 * upserts labels, replacing any row with the same key.
 */
package com.zoho.desk.conversation.chat.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zoho.desk.conversation.database.ZDLabelEntity
import kotlinx.coroutines.flow.Flow

@Dao
abstract class ZDChatDao : ZDChatDaoInterface {

    @get:Query("select value from ${ZDLabelEntity.TABLE_NAME_RESOURCES}")
    abstract override val resources: Flow<List<ZDLabelEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract override fun updateResource(labels: ArrayList<ZDLabelEntity>)

}
