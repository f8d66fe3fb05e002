/*
 * Builds carousel and chat message view models for a ViewModelProvider, handing each the one data
 * store given to the constructor, so both view models made by one factory use that same store.
 */
package com.zoho.desk.conversation.chat.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.carousel.CarouselViewModel
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.map.ChatMessageViewModel

class CarouselMapViewModelFactory(private val newChatDataStore: NewChatDataStoreInterface): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when the requested class is the listed class or a supertype of
        // it; any other request throws.
        return when {
            modelClass.isAssignableFrom(CarouselViewModel::class.java) -> {
                CarouselViewModel(newChatDataStore) as T
            }
            modelClass.isAssignableFrom(ChatMessageViewModel::class.java) -> {
                ChatMessageViewModel(newChatDataStore) as T
            }
            else -> {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }

}
