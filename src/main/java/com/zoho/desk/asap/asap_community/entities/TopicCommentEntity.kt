/*
 * Holds one comment of a community topic as Gson builds it from JSON, with each field bound to the
 * key named in its @SerializedName. Replies nest further instances of this same class, so a
 * comment and its replies form a tree that can go several levels deep.
 */
package com.zoho.desk.asap.asap_community.entities

import com.google.gson.annotations.SerializedName
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPUser

class CommunityTopicCommentEntity {
    @SerializedName("rowId")
    var rowId: Int = 0

    @SerializedName("id")
    var id: String = ""

    /** The comment a reply belongs to (null for a comment of the topic). */
    @SerializedName("commentId")
    var commentId: String? = null

    @SerializedName("topicId")
    var topicId: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("createdTime")
    var createdTime: String? = null

    @SerializedName("modifiedTime")
    var modifiedTime: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("creator")
    var creator: ASAPUser? = null

    @SerializedName("contentLoaded")
    var contentLoaded: Boolean = false

    @SerializedName("attachments")
    var attachments: List<ASAPAttachment>? = null

    /**
     * Starts as an empty list, so a comment whose JSON has no replies key keeps an empty list
     * rather than null when Gson creates it through the no-argument constructor.
     */
    @SerializedName("replies")
    var replies: List<CommunityTopicCommentEntity> = mutableListOf<CommunityTopicCommentEntity>()



}
