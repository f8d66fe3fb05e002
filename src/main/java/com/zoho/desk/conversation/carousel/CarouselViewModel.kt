/*
 * Holds the state for one carousel page. loadMessage turns the data store's message flow into the
 * message LiveData that the fragment observes. updateChatLayouts writes changed selections back to
 * the store off the main thread.
 */
package com.zoho.desk.conversation.carousel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class CarouselViewModel(private val newChatDataStore: NewChatDataStoreInterface) : ViewModel() {
    val layouts: MutableLiveData<ArrayList<Layout>> = MutableLiveData()
    val pageNumber: MutableLiveData<Int> = MutableLiveData()
    private val message: MutableLiveData<Message> = MutableLiveData<Message>()

    fun getMessage(): MutableLiveData<Message> {
        return message
    }

    /**
     * The flow is collected on the IO dispatcher. collectLatest drops the handling of an emission
     * when a newer one arrives. Each emission posts its first message, or null for an empty list,
     * from the Main dispatcher.
     */
    fun loadMessage(messageId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            newChatDataStore.getMessage(messageId).collectLatest {
                viewModelScope.launch(Dispatchers.Main) {
                    getMessage().postValue(it.firstOrNull())
                }
            }
        }
    }

    /**
     * The write runs on IO without waiting or reporting a result, and nothing is posted to the
     * message LiveData here.
     */
    fun updateChatLayouts(chatLayouts: List<ChatLayout>) {
        viewModelScope.launch(Dispatchers.IO) {
            newChatDataStore.updateChatLayout(chatLayouts)
        }
    }

}
