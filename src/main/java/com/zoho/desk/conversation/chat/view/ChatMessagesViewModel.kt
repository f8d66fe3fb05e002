/*
 * Exposes one chat session's messages to the UI as a cached paged flow of ChatItem rows, built by
 * passing the data store's paging source through PagingFlowWrapper. Construction starts two IO
 * collectors: one posts the newest message to lastMessageLiveData, the other hands label resources
 * to ZDResourceUtil on the main thread. The companion builds the synthetic submit-ticket message
 * that the wrapper inserts.
 */
package com.zoho.desk.conversation.chat.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatDao
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDResourceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ChatMessagesViewModel(val chatDao: ZDChatDao, val sessionId: String, val botId: String, val dataStore: NewChatDataStoreInterface) : ViewModel() {
    // Set before init starts the collectors that post to it.
    val lastMessageLiveData: MutableLiveData<Message> = MutableLiveData(Message())

    init {
        observeResources()
        observeLastMessage()
    }

    val pagingFlow: Flow<PagingData<ChatItem>> = run {

        // maxSize 100 meets Paging's minimum of pageSize + 2 × prefetchDistance (50 + 2 × 10 =
        // 70), and the factory is called again for a fresh source on each invalidation.
        val messagePageFlow = Pager(
            config = PagingConfig(
                pageSize = 50,
                prefetchDistance = 10,
                enablePlaceholders = true,
                maxSize = 100,
            ),
            pagingSourceFactory = { dataStore.getMessages(sessionId, botId) }
        ).flow

        // cachedIn lets later collectors reuse the already transformed pages instead of re-running
        // the wrapper.
        val list = PagingFlowWrapper(messagePageFlow,this@ChatMessagesViewModel).cachedIn(viewModelScope)
        list
    }

    fun observeLastMessage() {
        viewModelScope.launch(Dispatchers.IO) {
            dataStore.getLastMessage(sessionId, botId).collectLatest {
                // An empty result is skipped, so the LiveData keeps its last message, and
                // postValue is required because this runs on IO.
                if (it.isNotEmpty()) {
                    lastMessageLiveData.postValue(it.firstOrNull())
                }
            }
        }
    }

    fun observeResources() {
        viewModelScope.launch(Dispatchers.IO) {
            chatDao.resources.collectLatest {
                // Each emission gets its own coroutine in viewModelScope, so a newer emission
                // cancelling the collectLatest block does not cancel an update already launched.
                viewModelScope.launch(Dispatchers.Main) {
                    ZDResourceUtil.setLablesList(it)
                }
            }
        }
    }

    companion object{
         @JvmStatic
         fun createSubmitTicketMessage(viewModel:ChatMessagesViewModel,message: Message): Message {

            val data =Message()
            data.chat =Chat()
            data.actor =message.actor
            data.chat.sessionId = message.chat.sessionId
            // A null source index leaves the new index unset. Otherwise index 5 gives 6, so the
            // sync pass sees no gap after the source.
            message.chat.index?.let { data.chat.index = it + 1 }
            data.chat.status = "SUBMIT_TICKET"
            data.chat.message = ""
            data.chat.type = "TEXT"
            data.chat.createdTime = message.chat.createdTime
            data.chat.typeObject = "{\"message\":\"Sorry! I don't have enough info to answer this query.\"}"
            data.chat.direction = "out"
            // messageId must parse as a Long or this throws NumberFormatException; "41" becomes
            // "42".
            data.chat.messageId = (message.chat.messageId.toLong() + 1).toString()
            return data
        }
    }
}
