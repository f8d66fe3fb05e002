/*
 * Completes loading topic details once the topic's category is known, by copying lock, respond
 * permission and refresh flags onto the binder before handing it the topic.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class TopicDetailsCallback(private val binder : TopicDetailsBinder, private val needRefresh : Boolean, private val topic: TopicEntity, private val onResult : ((ZPlatformContentPatternData) -> Unit)) :
    ((CommunityCategoryEntity) -> Unit) {
    override fun invoke(it: CommunityCategoryEntity) {
        binder.isLocked = it.isLocked
        // A null permission list counts as permission to respond, while a non-null list lacking
        // "RESPOND" denies it.
        binder.hasPermToRespond = it.permissions?.contains("RESPOND") ?: true
        binder.needRefresh = needRefresh
        // This runs last, so invokeSuccess sees the flags already set above.
        binder.invokeSuccess(topic,onResult)
    }
}
