/*
 * Handles the answer to a topic update. A topic returned as AWAITINGAPPROVAL, or any answer when
 * skipStore is set, leaves the local store untouched. Otherwise updateCategoryCache chooses
 * between sending the category to setCategoryModified with true and replacing the cached row for
 * topicId with a Gson copy of the response as TopicEntity. onSuccess runs on every successful
 * answer, after any store write.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopic
import com.zoho.desk.asap.asap_community.entities.TopicEntity

class TopicUpdateCallback(
    private val skipStore: Boolean,
    private val updateCategoryCache: Boolean,
    private val repository: CommunityRepository,
    private val topicId: String,
    private val onSuccess: (CommunityTopic) -> Unit,
    private val onFailure: (ZDPortalException) -> Unit
) : ZDPortalCallback.CommunityUpdateTopicCallback {

    override fun onTopicUpdated(topicDetails: CommunityTopic) {
        if (topicDetails.status != "AWAITINGAPPROVAL") {
            if (!skipStore) {
                if (updateCategoryCache)
                    repository.database.deskCommunityCategoryDAO().setCategoryModified(topicDetails.categoryId, true)
                else
                    repository.database.deskCommunityTopicDAO().updateTopic(topicId, repository.gson.fromJson(repository.gson.toJson(topicDetails), TopicEntity::class.java))
            }
        }
        onSuccess(topicDetails)
    }
 
    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }
 
}
