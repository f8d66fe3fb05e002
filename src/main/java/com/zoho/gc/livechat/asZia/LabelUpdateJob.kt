/*
 * Passes a list of label entities to the view model's chat local data source for updating.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.database.ZDLabelEntity

internal class LabelUpdateJob(
    private val repository: ZiaChatViewModel,
    private val labels: ArrayList<ZDLabelEntity>
) {

    fun run() {
        repository.chatLocalDataSource.updateResource(labels)
    }

}
