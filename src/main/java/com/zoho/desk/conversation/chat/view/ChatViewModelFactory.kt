/*
 * Creates chat message and carousel view models for a ViewModelProvider from values held in
 * nullable fields. The four-argument constructor fills every field and supports both view models.
 * The data-store-only constructor leaves the database, session and bot ids null, so only
 * CarouselViewModel can be created from it.
 */
package com.zoho.desk.conversation.chat.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.conversation.carousel.CarouselViewModel
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatDb

class ChatViewModelFactory: ViewModelProvider.Factory {

    private var chatDb: ZDChatDb? = null

    private var newChatDataStore: NewChatDataStoreInterface? = null

    private var sessionId:String? = null

    private var botId:String? = null

    constructor(chatDb: ZDChatDb, sessionId:String, botId:String, newChatDataStore: NewChatDataStoreInterface){
        this.chatDb = chatDb
        this.sessionId = sessionId
        this.botId = botId
        this.newChatDataStore = newChatDataStore
    }

    constructor(newChatDataStore: NewChatDataStoreInterface){
        this.newChatDataStore = newChatDataStore
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(ChatMessagesViewModel::class.java) -> {
                // Throws a NullPointerException if this factory came from the single-argument
                // constructor, or if the database returns no chat DAO.
                ChatMessagesViewModel(chatDb!!.chatDao()!!,sessionId!!,botId!!,newChatDataStore!!) as T
            }
            modelClass.isAssignableFrom(CarouselViewModel::class.java) -> {
                CarouselViewModel(newChatDataStore!!) as T
            }
            else -> {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }

}
