/*
 * Inserts the messages one by one in list order, suspending for computeThrottleDelay before each
 * insert.
 */
package com.zoho.gc.livechat.asService

suspend fun LiveChatViewModel.`InsertMessagesWithDelayJob`(list: ArrayList<com.zoho.desk.conversation.pojo.Message>) {
    list.forEach {
        kotlinx.coroutines.delay(computeThrottleDelay())
        newChatDataStore.insertMessage(it)
    }
}
