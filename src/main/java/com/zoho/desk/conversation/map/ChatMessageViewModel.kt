/*
 * Lets a screen save a message's chat layouts and fetch a single message by id. All store work
 * runs on the IO dispatcher inside viewModelScope, so it is cancelled when the view model is
 * cleared. Fetched messages reach observers through messageUpdates.
 */
package com.zoho.desk.conversation.map

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatMessageViewModel (val dataStore: NewChatDataStoreInterface) : ViewModel() {
    /**
     * Observers get each message that loadMessage finds. Nothing is posted when the id is null or
     * the lookup returns null.
     */
    var messageUpdates = MutableLiveData<Message>()

    fun updateChatLayouts(message: Message) {
        updateLayout(message.chatLayouts)
    }

    private fun updateLayout(chatLayouts: List<ChatLayout>) {
        viewModelScope.launch(Dispatchers.IO) {
            dataStore.updateChatLayout(chatLayouts)
        }
    }

    fun loadMessage(messageId: String?) {
        messageId?.let {
            viewModelScope.launch(Dispatchers.IO) {
                val message = dataStore.findMessage(messageId)
                message?.let {
                    viewModelScope.launch(Dispatchers.Main) {
                        messageUpdates.postValue(message)
                    }
                }
            }
        }
    }
}
