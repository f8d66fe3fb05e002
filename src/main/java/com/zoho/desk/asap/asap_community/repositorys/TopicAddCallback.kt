/*
 * Passes on the result of adding a topic. Unless the server returns the topic as AWAITINGAPPROVAL,
 * the topic's category is first sent to setCategoryModified with true. onSuccess then runs in
 * every case, and errors go straight to onFailure.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopic

class TopicAddCallback(
    private val repository: CommunityRepository,
    private val onSuccess: (CommunityTopic) -> Unit,
    private val onFailure: (ZDPortalException) -> Unit
) : ZDPortalCallback.CommunityAddTopicCallback {
    override fun onTopicAdded(topicDetails: CommunityTopic) {
        if (topicDetails.status != "AWAITINGAPPROVAL") {
            repository.database.deskCommunityCategoryDAO().setCategoryModified(topicDetails.categoryId, true)
        }
        onSuccess(topicDetails)
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }
}
