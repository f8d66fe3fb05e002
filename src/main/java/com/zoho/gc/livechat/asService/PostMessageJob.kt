/*
 * Hands the list to messagesLiveData via postValue, which works off the main thread.
 */
package com.zoho.gc.livechat.asService

fun LiveChatViewModel.`PostMessageJob`(list: ArrayList<com.zoho.desk.conversation.pojo.Message>) {
    messagesLiveData.postValue(list)
}
