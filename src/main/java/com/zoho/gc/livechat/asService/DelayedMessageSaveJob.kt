package com.zoho.gc.livechat.asService

/**
 * Waits for the throttle delay, then updates an incoming chat or inserts the message.
 */
suspend fun LiveChatViewModel.`DelayedMessageSaveJob`(oldChat: com.zoho.desk.conversation.pojo.Chat, message: com.zoho.desk.conversation.pojo.Message) {
    kotlinx.coroutines.delay(computeThrottleDelay())
    // Incoming messages replace the old chat entry keyed by its message id; others are added as
    // new.
    if (message.chat.direction == "in") {
        newChatDataStore.updateChat(message, oldChat.messageId)
    } else {
        newChatDataStore.insertMessage(message = message)
    }

}
