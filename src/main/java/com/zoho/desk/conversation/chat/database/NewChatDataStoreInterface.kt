/*
 * Contract for storing and reading chat messages by session and app, which callers use instead of
 * ChatDao. NewChatDataStoreImpl fulfils it by delegation.
 */
package com.zoho.desk.conversation.chat.database

import androidx.paging.PagingSource
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.flow.Flow

interface NewChatDataStoreInterface {
    fun getMessages(sessionId: String, botId: String): PagingSource<Int, Message>

    fun insertMessage(message: Message)

    fun insertMessages(messages: List<Message>)

    fun deleteChat(chat: Chat)

    fun updateChat(chat: Chat)

    fun updateChatLayout(chatLayouts: List<ChatLayout>)

    fun getMessageList(sessionId: String, botId: String): List<Message>

    fun fetchLastMessage(sessionId: String, botId: String): List<Message>

    fun getLastMessage(sessionId: String, botId: String): Flow<List<Message>>

    fun deleteApp(botId: String)

    fun findMessage(messageId: String): Message?

    fun getMessage(messageId: String): Flow<List<Message>>

    fun insertChat(chats: Chat)

    fun insertChats(chats: List<Chat>)

    /**
     * Unlike updateChat(chat), which updates a row by its own key, this overload finds the row by
     * oldMessageId and may change its messageId.
     */
    fun updateChat(message: Message, oldMessageId: String)
}
