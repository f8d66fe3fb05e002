/*
 * Passes the label entities to the local data source's updateResource to store them.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.database.ZDLabelEntity

internal suspend fun LabelUpdateCoroutine(viewModel: LiveChatViewModel, labels: ArrayList<ZDLabelEntity>){
    viewModel.chatLocalDataSource.updateResource(labels)
}
