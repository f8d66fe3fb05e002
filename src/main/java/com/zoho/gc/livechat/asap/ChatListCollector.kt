/*
 * Publishes a batch of messages to two LiveData streams of the view model.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message

internal fun chatListCollector(viewModel: ChatViewModel, items: List<Message>) {
    // An empty list posts nothing, so neither stream changes.
    if (items.isNotEmpty()) {
        viewModel.lastMessageLiveData.postValue(items.first())
        viewModel.pendingMessagesLiveData.postValue(ArrayList(items))
    }
}
