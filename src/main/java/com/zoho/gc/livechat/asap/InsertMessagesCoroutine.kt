/*
 * Stores a fetched page of messages after dropping a copy of the newest message already held
 * locally. execute runs on the caller's thread and launches nothing itself.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message

internal class InsertMessagesCoroutine(private val chatManager: ChatViewModel, private val messages: ArrayList<Message>?, private val offset:Long, private val limit:Long) {

    fun execute() {
            val chats = chatManager.newChatDataStore.fetchLastMessage(chatManager.sessionId, chatManager.appId)
            messages?.let {

                val lastMessage = chats.firstOrNull()
                // For example, a stored last index of 120 and a fetched first index of 120 with
                // offset 0 and limit 50 removes that entry, so 49 messages are inserted.
                if (!it.isEmpty()) {
                    val currentFetchLastIndex = it.first().chat.index
                    val localLastChatIndex = lastMessage?.chat?.index
                    // On the first page the newest fetched message is already stored locally.
                    if (currentFetchLastIndex == localLastChatIndex && offset == 0L && limit == 50L) {
                        it.removeFirst()
                    }
                }
                chatManager.newChatDataStore.insertMessages(it)
            }
    }
}
