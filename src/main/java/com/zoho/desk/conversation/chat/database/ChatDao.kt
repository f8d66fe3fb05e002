/*
 * Room data access for chat messages. Each Message is split into its chat row, layouts,
 * chat-layout links and optional actor, and these parts are written together in one transaction.
 * Queries read messages back for a session and app as a paging source, a one-off list or an
 * observed flow. insertMessage and insertMessages write chat rows first, then layouts, links and
 * actors.
 */
package com.zoho.desk.conversation.chat.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.zoho.desk.conversation.pojo.Actor
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.flow.Flow

@Dao
abstract class ChatDao {

    @Insert
    abstract fun insertChat(chats: Chat)

    @Insert
    abstract fun insertChats(chats: List<Chat>)

    @Insert(onConflict = OnConflictStrategy.IGNORE )
    abstract fun insertActors(chats: ArrayList<Actor>)

    /**
     * Flattens all messages into four lists and writes them in one transaction. Chat rows go first
     * because chatLayout rows reference newchats.messageId. A duplicate messageId makes
     * insertChats throw, which rolls back the whole batch. Null actors are skipped, and duplicate
     * layouts, links and actors are ignored. An empty list runs four empty inserts.
     */
    @Transaction
    open fun insertMessages(messages: List<Message>) {
        val layouts = ArrayList<Layout>()
        val chatLayouts = ArrayList<ChatLayout>()
        val chats = ArrayList<Actor>()
        val messageList = ArrayList<Chat>(messages.size)
        messages.forEach {
            it.layouts.let { layouts.addAll(it) }
            it.chatLayouts.let { chatLayouts.addAll(it) }
            it.actor.let { it?.let{ it1 -> chats.add(it1) } }
            it.chat.let { messageList.add(it) }
        }
        insertChats(messageList)
        insertLayouts(layouts)
        insertChatLayouts(chatLayouts)
        insertActors(chats)
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE )
    abstract fun insertActor(chats: Actor)

    @Insert(onConflict = OnConflictStrategy.IGNORE )
    abstract fun insertLayouts(chats: List<Layout>)


    @Delete
    abstract fun deleteChat(chat: Chat)

    @Insert(onConflict = OnConflictStrategy.IGNORE )
    abstract fun insertChatLayouts(chats: List<ChatLayout>)

    /**
     * Single-message form of insertMessages, with the same order and conflict rules.
     */
    @Transaction
    open fun insertMessage(message: Message) {
        insertChat(message.chat)
        insertLayouts(message.layouts)
        insertChatLayouts(message.chatLayouts)
        message.actor.let { it?.let { it1 -> insertActor(it1) } }
    }

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateChat(chat: Chat)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateChatLayout(chat: List<ChatLayout>)

    /**
     * Rows with a non-null index_ come first, then the rest. Within each group the newest
     * createdTime, compared as text, comes first. Example: A (index 5, time 10) and B (no index,
     * time 30) page as A, then B.
     */
    @Query(
        "SELECT * FROM ${Chat.TABLE_NAME} WHERE " +
                "${Chat.FIELD_SESSION_ID} == :sessionId  AND " +
                "${Chat.FIELD_APP_ID} == :botId " +
                "ORDER BY CASE WHEN index_ IS NOT NULL THEN 0 ELSE 1 END ASC, ${Chat.FIELD_CREATED_TIME} DESC"
    )
    abstract fun getMessages(sessionId: String, botId:String): MessagePagingSource

    /**
     * Returns the newest row by createdTime, whatever its index_. The flow emits again when the
     * table changes and carries at most one message.
     */
    @Query("SELECT * FROM ${Chat.TABLE_NAME} WHERE ${Chat.FIELD_SESSION_ID} == :sessionId " +
            "AND ${Chat.FIELD_APP_ID} == :botId " +
            "ORDER BY ${Chat.FIELD_CREATED_TIME} DESC LIMIT 1")
    abstract fun getLastMessage(sessionId: String, botId: String): Flow<List<Message>>

    /**
     * Reverses the index_ grouping of getMessages. It returns the newest row without an index_, or
     * the newest indexed row when every row has one, and an empty list when the session has no
     * rows. With A and B above, it returns B.
     */
    @Query("SELECT * FROM ${Chat.TABLE_NAME} WHERE ${Chat.FIELD_SESSION_ID} == :sessionId " +
            "AND ${Chat.FIELD_APP_ID} == :botId " +
            "ORDER BY CASE WHEN index_ IS NOT NULL THEN 1 ELSE 0 END ASC, ${Chat.FIELD_CREATED_TIME} DESC LIMIT 1")
    abstract fun fetchLastMessage(sessionId: String, botId: String): ArrayList<Message>

    @Query("SELECT * FROM ${Chat.TABLE_NAME} WHERE " +
            "${Chat.FIELD_SESSION_ID} == :sessionId  AND " +
            "${Chat.FIELD_APP_ID} == :botId " +
            "ORDER BY CASE WHEN index_ IS NOT NULL THEN 0 ELSE 1 END ASC, ${Chat.FIELD_CREATED_TIME} DESC")
    abstract fun getMessageList(sessionId: String, botId: String): ArrayList<Message>

    /**
     * LIKE treats % and _ in botId as wildcards. The schema's cascade removes the chat-layout
     * links of the deleted rows.
     */
    @Query("DELETE FROM ${Chat.TABLE_NAME} WHERE ${Chat.FIELD_APP_ID} LIKE :botId")
    abstract fun deleteApp(botId: String)

    /**
     * Rewrites every column of the row whose messageId equals oldMessageId, including messageId
     * itself, so the row can take a new id. The chatLayout cascade moves its links to that id.
     * When no row matches, nothing changes.
     */
    @Query("Update ${Chat.TABLE_NAME} Set ${Chat.FIELD_INDEX} = :index, ${Chat.FIELD_SESSION_ID} = :sessionId," +
            " ${Chat.FIELD_MESSAGE_ID} = :messageId, ${Chat.FIELD_CREATED_TIME} = :createdTime, ${Chat.FIELD_MESSAGE} = :message, " +
            "${Chat.FIELD_TYPE} = :type, ${Chat.FIELD_DIRECTION} = :direction, ${Chat.FIELD_STATUS} = :status, ${Chat.FIELD_TYPE_OBJECT} = :typeObject, ${Chat.FIELD_ACTOR_ID} = :actorId, ${Chat.FIELD_APP_ID} = :appId, ${Chat.FIELD_META} = :meta where ${Chat.FIELD_MESSAGE_ID} = :oldMessageId")
    abstract fun updateChatMessage(index: Long?, sessionId:String, messageId:String, oldMessageId:String, createdTime:String,
                                   message:String,type:String,direction:String,status:String,typeObject:String,actorId:String,appId:String,meta:String)


    /**
     * Returns null when no row has this messageId.
     */
    @Query("Select * from ${Chat.TABLE_NAME} where ${Chat.FIELD_MESSAGE_ID} = :messageId")
    abstract fun findMessage(messageId: String): Message?

    @Query("Select * from ${Chat.TABLE_NAME} where ${Chat.FIELD_MESSAGE_ID} = :messageId")
    abstract fun getMessage(messageId: String): Flow<List<Message>>
}
