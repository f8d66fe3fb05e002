/*
 * Implements the chat data store by passing each call straight to ChatDao, so transactions,
 * ordering and conflict rules are those of the DAO. Only the message-and-id form of updateChat
 * does more: it stores the actor, then rewrites the chat row found by its old id.
 */
package com.zoho.desk.conversation.chat.database

import androidx.paging.PagingSource
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.flow.Flow

class NewChatDataStoreImpl(val dao: ChatDao):NewChatDataStoreInterface {
    /**
     * Hands back the DAO's MessagePagingSource, so paging follows the index-first, newest-first
     * order of getMessages.
     */
    override fun getMessages(sessionId: String, botId:String): PagingSource<Int, Message> {

        return dao.getMessages(sessionId,botId)
    }

    override fun insertMessage(message: Message) {
        dao.insertMessage(message)
    }

    override fun insertMessages(messages: List<Message>) {
        dao.insertMessages(messages)
    }

    override fun deleteChat(chat: Chat) {
        dao.deleteChat(chat)
    }

    override fun updateChat(chat: Chat) {
       dao.updateChat(chat)
    }

    override fun updateChatLayout(chatLayouts: List<ChatLayout>) {
        dao.updateChatLayout(chatLayouts)
    }

    override fun getMessageList(sessionId: String, botId: String): List<Message> {
        return dao.getMessageList(sessionId,botId)
    }

    override fun fetchLastMessage(sessionId: String, botId: String): List<Message> {
        return dao.fetchLastMessage(sessionId,botId)
    }

    override fun getLastMessage(sessionId: String, botId: String): Flow<List<Message>> {
        return dao.getLastMessage(sessionId, botId)
    }

    override fun deleteApp(botId: String) {
       dao.deleteApp(botId)

    }

    override fun findMessage(messageId: String): Message? {
        return dao.findMessage(messageId)
    }

    override fun getMessage(messageId: String): Flow<List<Message>> {
        return dao.getMessage(messageId)
    }

    override fun insertChat(chats: Chat) {
        dao.insertChat(chats)
    }

    override fun insertChats(chats: List<Chat>) {
        dao.insertChats(chats)
    }

    /**
     * Rewrites the row keyed by oldMessageId with every field of message.chat. appId must be
     * non-null, because the !! throws NullPointerException otherwise, and by then the actor insert
     * has already run. The message's layouts and chat layouts are not written here.
     */
    override fun updateChat(message: Message, oldMessageId: String) {
        // The copy's actor is stored as insertMessage stores a message's actor, before the row names it.
        message.actor?.let { dao.insertActor(it) }
        message.chat.run {
            dao.updateChatMessage(index, sessionId, messageId, oldMessageId, createdTime, this.message, type, direction, status,
                typeObject, actorId, appId!!, meta)
        }
    }
}
