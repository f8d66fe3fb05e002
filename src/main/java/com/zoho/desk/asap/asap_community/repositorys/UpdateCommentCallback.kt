/*
 * Turns an updated topic comment from the portal into a CommunityTopicCommentEntity through a Gson
 * round trip and passes it to onSuccess. Unlike the add-comment path, it leaves the stored topic
 * untouched.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicComment
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity

class UpdateCommentCallback(
    val repository: CommunityRepository,
    val onSuccess: (CommunityTopicCommentEntity) -> Unit,
    val onError: (ZDPortalException?) -> Unit
): ZDPortalCallback.CommunityUpdateCommentCallback {
    override fun onTopicCommentUpdated(comment: CommunityTopicComment?) {
        // A null parse result calls onError with null and returns before onSuccess.
        val data = repository.gson.fromJson(repository.gson.toJson(comment), CommunityTopicCommentEntity::class.java)
            ?: run {
                onError(null)
                return
            }
        onSuccess(data)
    }

    override fun onException(exception: ZDPortalException?) {
        onError(exception)
    }
}
