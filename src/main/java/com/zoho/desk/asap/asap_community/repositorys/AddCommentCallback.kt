/*
 * Handles the result of adding a comment to a community topic. A comment whose status is not
 * awaiting approval marks the stored topic as commented. The response is then copied into a
 * CommunityTopicCommentEntity and handed to onSuccess, and exceptions reach onError.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicComment
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity

class AddCommentCallback(
    val repository: CommunityRepository,
    val topicId: String?,
    val commentId: String?,
    val onSuccess: (CommunityTopicCommentEntity) -> Unit,
    val onError: (ZDPortalException?) -> Unit
): ZDPortalCallback.CommunityAddCommentCallback {
    override fun onTopicCommentAdded(comment: CommunityTopicComment?) {
        // Comments still awaiting approval leave the stored topic unchanged
        if(comment?.status != "AWAITINGAPPROVAL") {
            repository.database.deskCommunityCategoryDAO().setTopicCommented(topicId, true)
        }
        // Serialising to JSON and parsing it back copies the response's fields into the entity
        // type. A null parse result calls onError(null) and returns, so onSuccess never runs.
        val data = repository.gson.fromJson(repository.gson.toJson(comment), CommunityTopicCommentEntity::class.java)
            ?: run {
                onError(null)
                return
            }
        // A non-null commentId passed in overrides the id from the response.
        if(commentId != null) data.commentId = commentId
        onSuccess(data)
    }

    override fun onException(exception: ZDPortalException?) {
        onError(exception)
    }

}
