/*
 * Publishes a message list to the view model's LiveData; postValue lets this run from a background
 * thread.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message

internal class MessageListPostJob(
    private val repository: ZiaChatViewModel,
    private val messages: ArrayList<Message>
) {

    fun run() {
        repository.messagesLiveData.postValue(messages)
    }

}
