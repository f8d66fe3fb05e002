/*
 * Calls onSuccess first and only then records the vote on the cached topic row with
 * updateTopicVoted. Failures go straight to onFailure without touching the store.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

class TopicVoteCallback(
    private val onSuccess: () -> Unit,
    private val repository: CommunityRepository,
    private val topicId: String,
    private val onFailure: (ZDPortalException) -> Unit
) : ZDPortalCallback.CommunityVoteTopicCallback {
    override fun onTopicVoted() {
        onSuccess()
        repository.database.deskCommunityTopicDAO().updateTopicVoted(topicId)
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }
}
