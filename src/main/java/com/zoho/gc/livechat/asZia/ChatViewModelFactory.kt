/*
 * Lets the Android ViewModel provider build a ZiaChatViewModel, passing the id, resume flag, org
 * id and three data stores held here straight through.
 */
package com.zoho.gc.livechat.asZia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.gc.livechat.database.LocalDataSource

class ChatViewModelFactory(
    private val id: String,
    private val isResumed: Boolean,
    private val integOrgId: String,
    private val localDataSource: LocalDataSource,
    private val chatZDChatLocalDataSource: ZDChatLocalDataStore,
    private val newChatDataStore: NewChatDataStoreInterface
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes of ZiaChatViewModel, such as ViewModel itself,
        // so only unrelated classes are rejected.
        if (!modelClass.isAssignableFrom(ZiaChatViewModel::class.java))
            throw IllegalArgumentException("Unknown ViewModel class")
        // The unchecked cast holds because the check above ensures T is ZiaChatViewModel or one of
        // its supertypes.
        return ZiaChatViewModel(
            id,
            isResumed,
            integOrgId,
            localDataSource,
            chatZDChatLocalDataSource,
            newChatDataStore
        ) as T
    }

}
