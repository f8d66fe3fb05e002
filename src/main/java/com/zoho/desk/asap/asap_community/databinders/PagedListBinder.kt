/*
 * Turns taps on topic rows into an analytics event and navigation to the topic detail screen.
 * doPerform first stores the tapped row's TopicEntity in selectedTopic. Then, for the four listed
 * keys, it fires the event and starts navigation, taking the payload from getBundle. getBundle
 * reads selectedTopic, so topic fields appear only after doPerform has set it.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData

abstract class PagedListBinder(context: Context) : CommunityCategoryBinder(context) {

    var selectedTopic: TopicEntity? = null

    override fun getBundle(key: String): Bundle {
        val bundle = super.getBundle(key)

        when (key) {
            "openTopicDetail", "zpListAction", "zpStickyPostClicked", "openArticleDetail" -> {
                // With no selected topic, the bundle comes back holding only what the parent
                // binder added.
                selectedTopic?.let {
                    bundle.putBoolean("isHideSideMenu", isHideSideMenu)
                    bundle.putString("reqKey", key)
                    bundle.putString("communityTopicId", it.id)
                    bundle.putString("reqKey", key)
                    bundle.putString("topicSubject", it.subject)
                    // Serialises the whole topic to JSON, alongside its id and subject stored as
                    // separate entries.
                    bundle.putString("topicData", gson.toJson(selectedTopic))
                }
            }
        }
        return bundle
    }

    override fun doPerform(key: String, data: ZPlatformPatternData?) {
        super.doPerform(key, data)
        // This runs for every key, so any action whose data isn't a TopicEntity content pattern
        // resets the selection to null.
        selectedTopic = (data as? ZPlatformContentPatternData)?.data as? TopicEntity
        when (key) {
            "openTopicDetail", "zpListAction", "zpStickyPostClicked", "openArticleDetail" -> {
                selectedTopic?.let {
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.COMMUNITY_TOPICS_LIST,
                        ZDeskEvents.Event.CLICK,
                        ZDeskEvents.SourceOfTheEvent.TOPICS_LIST,
                        ZDeskEvents.ActionName.COMMUNITY_TOPIC_LIST_CLICK,
                        it.id,
                        it.subject
                    )
                    // getBundle(key) runs after selectedTopic is assigned above, so the passed
                    // bundle carries the tapped topic's id, subject and JSON.
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke()
                            .setRequestKey(key)
                            .add()
                            .setNavigationKey("communityTopicDetailScreen")
                            .passData(getBundle(key))
                            .build()
                    )
                }
            }
        }
    }
}
