/*
 * Handles a fetched conversation page. It converts each returned chat into a Message for this chat
 * id and posts the list for display. It then stores the list through the view model, together with
 * the offset and limit that requested it.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.network.ResponseListener
import com.zoho.gc.livechat.pojo.ZDGCConversation
import com.zoho.gc.livechat.util.ChatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

class ConversationFetchCallback(private val chatManager: ChatViewModel,  private val offset: Long,
                                private val limit: Long, private val chatId:String) : ResponseListener<ZDGCConversation> {
    override fun onResponse(response: Response<ZDGCConversation?>) {
        val conversation = response.body()
        val messages = arrayListOf<Message>()
        conversation?.let {
            for (chat in it.data) {
            val message = ChatUtils.toMessage(chat,chatId,chatManager.appId)
            messages.add(message)
        }
            CoroutineScope(Dispatchers.Main).launch {
                chatManager.messagesLiveData.postValue(messages)
            }
    }
        // These calls also run when the body is null, and in that case an empty list is inserted.
        chatManager.observeLastMessage()

        chatManager.insertChats(messages,offset,limit)
    }
}
