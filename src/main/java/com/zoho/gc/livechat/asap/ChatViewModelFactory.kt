/*
 * Builds ChatViewModel instances for the lifecycle provider. It passes in the app and org ids, the
 * fixed org type and the three local data stores given to the factory.
 */
package com.zoho.gc.livechat.asap

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.gc.livechat.database.LocalDataSource

class ChatViewModelFactory(
    private val appId: String,
    private val integOrgId: String,
    private val localDataSource: LocalDataSource,
    private val chatLocalDataSource: ZDChatLocalDataStore,
    private val newChatDataStore: NewChatDataStoreInterface,
) : ViewModelProvider.Factory {
    /**
     * Every view model from this factory gets this same org type.
     */
    private val integOrgType = "ZOHO_DESK"
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a requested supertype of ChatViewModel, and the cast to T
        // holds in that case too.
        if (modelClass.isAssignableFrom(ChatViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ChatViewModel(
                appId,
                integOrgId,
                integOrgType,
                localDataSource,
                chatLocalDataSource,
                newChatDataStore
            ) as T
        }
        // Any other requested class fails here rather than returning the wrong type.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
