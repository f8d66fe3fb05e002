/*
 * Converts a downloaded topics page into TopicEntity objects using the repository's serializer and
 * TopicListTypeToken. It reports them with a more-pages flag and a constant false, and a null or
 * empty page becomes error 104.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.asap_community.entities.TopicEntity

class TopicsDownloadCallback2(
    val onTopicsLoaded: (List<TopicEntity>, Boolean, Boolean) -> Unit,
    val repository: CommunityRepository,
    val pageSize: Int,
    val onError: (ZDPortalException) -> Unit
): ZDPortalCallback.CommunityTopicsCallback {
    override fun onCommunityTopicsDownloaded(topicsList: DeskTopicsList) {
        if(topicsList.data != null && !topicsList.data.isEmpty()) {
            // More pages are reported only when the page is exactly pageSize long. With pageSize
            // 20, a page of 20 topics gives true and a page of 19 gives false.
            onTopicsLoaded(
                repository.serializer.fromJson(
                    repository.serializer.toJson(topicsList.data),
                    TopicListTypeToken().type
                ),
                topicsList.data.size == pageSize, false
            )
        }else{
            onError(ZDPortalException(104, "No data"))
        }
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

}
