/*
 * Gives ViewModelProvider a way to build LiveChatViewModel from the six constructor values held
 * here. It passes them through in the same order the constructor expects.
 */
package com.zoho.gc.livechat.asService

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.gc.livechat.database.LocalDataSource

class SessionViewModelFactory(
    val id: String,
    val isNewSession: Boolean,
    val integOrgId: String,
    val localDataSource: LocalDataSource,
    val chatZDChatLocalDataSource: ZDChatLocalDataStore,
    val newChatDataStore: NewChatDataStoreInterface
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This accepts LiveChatViewModel or any of its supertypes. Any other requested class falls
        // through to the exception.
        if (modelClass.isAssignableFrom(LiveChatViewModel::class.java)) {
            return LiveChatViewModel(
                id,
                isNewSession,
                integOrgId,
                localDataSource,
                chatZDChatLocalDataSource,
                newChatDataStore
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
