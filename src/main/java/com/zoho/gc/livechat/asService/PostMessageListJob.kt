/*
 * Does the same as PostMessageJob; with postValue, only the last list posted before dispatch
 * reaches observers.
 */
package com.zoho.gc.livechat.asService

fun LiveChatViewModel.`PostMessageListJob`(list: ArrayList<com.zoho.desk.conversation.pojo.Message>) {
    messagesLiveData.postValue(list)
}
