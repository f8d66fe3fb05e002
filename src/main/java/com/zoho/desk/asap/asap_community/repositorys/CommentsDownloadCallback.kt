/*
 * Converts a downloaded page of topic comments into CommunityTopicCommentEntity objects with a
 * Gson round trip typed by CommentListTypeToken. The list goes to onCommentsLoaded together with a
 * more-pages flag.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicComment
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity

class CommentsDownloadCallback(
    val repository: CommunityRepository,
    val onCommentsLoaded: (List<CommunityTopicCommentEntity>, Boolean) -> Unit,
    val onError: (ZDPortalException) -> Unit
): ZDPortalCallback.CommunityTopicCommentsCallback {
    override fun onCommunityTopicCommentsDownloaded(topicCommentsList: List<CommunityTopicComment>) {
        // The flag is true only when exactly 25 comments arrived, so a page of 25 invites another
        // request while a page of 24 ends paging.
        onCommentsLoaded(
            repository.gson.fromJson(
                repository.gson.toJson(topicCommentsList),
                CommentListTypeToken().type
            ), topicCommentsList.size == 25
        )
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

}
