/*
 * Receives one page of community topics and turns it into TopicEntity rows for the caller. A
 * non-empty page is converted by writing the API topics to JSON with the repository's Gson and
 * reading them back as TopicEntity. When caching is on, the rows are stored in the topic cache,
 * and then they go to onTopicsLoaded with a has-more flag. An empty page or a failure ends in
 * onError. Cached rows are addressed by owner id, scope and key, and they are deleted only on
 * first-page responses, so later pages add to the rows that page one stored.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.asap_community.entities.TopicEntity

class CommunityTopicsCallback(
    private val repository: CommunityRepository,
    private val cacheEnabled: Boolean?,
    private val pageNumber: Int,
    private val cacheOwnerId: String?,
    private val cacheScope: String?,
    private val cacheKey: String?,
    private val onTopicsLoaded: (List<TopicEntity>, Boolean, Boolean) -> Unit,
    private val pageSize: Int,
    private val onError: (ZDPortalException) -> Unit
) : ZDPortalCallback.CommunityTopicsCallback {

    class TopicEntityListType : TypeToken<ArrayList<TopicEntity>>()

    override fun onCommunityTopicsDownloaded(topicsList: DeskTopicsList) {
        if (topicsList.data.isNullOrEmpty()) {
            // An empty first page clears the stale cached topics
            if (pageNumber == 1 && cacheEnabled == true) {
                repository.database.deskCommunityTopicDAO().deleteCachedTopics(cacheOwnerId, cacheScope, cacheKey)
            }
            onError(ZDPortalException(104, "No data"))
        } else {
            val json = repository.gson.toJson(topicsList.data)
            val entities: ArrayList<TopicEntity> =
                repository.gson.fromJson(json, TopicEntityListType().type)

            if (cacheEnabled == true) {
                if (pageNumber == 1) {
                    repository.database.deskCommunityTopicDAO().deleteCachedTopics(cacheOwnerId, cacheScope, cacheKey)
                }
                repository.database.deskCommunityTopicDAO().insertTopics(entities)
            }

            // A full page means more topics may follow
            val hasMore = topicsList.data!!.size == pageSize
            onTopicsLoaded(entities, hasMore, false)
        }
    }

    override fun onException(exception: ZDPortalException) {
        // On a first-page failure the cached topics for this owner, scope and key are dropped,
        // except when the error code is 101, where they are kept.
        if (pageNumber == 1 && exception.errorCode != 101 && cacheEnabled == true) {
            repository.database.deskCommunityTopicDAO().deleteCachedTopics(cacheOwnerId, cacheScope, cacheKey)
        }
        onError(exception)
    }
}
