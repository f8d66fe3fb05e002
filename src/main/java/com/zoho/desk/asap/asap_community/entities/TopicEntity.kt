/*
 * Holds one community topic as Gson builds it from JSON, with each field bound to the key named in
 * its @SerializedName. It carries the topic's text, author, counters, state flags, attachments,
 * tags and ticket data. A topic list arrives as API models and is turned into these entities by a
 * JSON round trip, so the keys here must match the ones the API model writes.
 */
package com.zoho.desk.asap.asap_community.entities

import com.google.gson.annotations.SerializedName
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.response.CommunityTopicTag
import com.zoho.desk.asap.api.response.CommunityTopicTicketMeta

/**
 * Both names denote the same class, so a value typed as either one can be used where the other is
 * expected, with no conversion.
 */
typealias CommunityTopicEntity = TopicEntity

class TopicEntity {
    @SerializedName("rowId")
    var rowId: Int = 0

    @SerializedName("id")
    var id: String = ""

    @SerializedName("categoryId")
    var categoryId: String? = null

    @SerializedName("creator")
    var creator: ASAPUser? = null

    @SerializedName("subject")
    var subject: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("createdTime")
    var createdTime: String? = null

    @SerializedName("latestCommentTime")
    var latestCommentTime: String? = null

    @SerializedName("lastCommenter")
    var lastCommenter: ASAPUser? = null

    /**
     * All four counts arrive and stay as strings, so any sum or comparison must parse them first;
     * a missing key leaves null, not zero.
     */
    @SerializedName("followersCount")
    var followersCount: String? = null

    @SerializedName("viewCount")
    var viewCount: String? = null

    @SerializedName("commentCount")
    var commentCount: String? = null

    @SerializedName("likeCount")
    var likeCount: String? = null

    @SerializedName("bestCommentId")
    var bestCommentId: String? = null

    /**
     * Each flag starts as false, so it stays false whenever the JSON leaves out its key.
     */
    @SerializedName("isSticky")
    var isSticky: Boolean = false

    @SerializedName("isFollowing")
    var isFollowing: Boolean = false

    @SerializedName("notifyMe")
    var notifyMe: Boolean = false

    @SerializedName("isVoted")
    var isVoted: Boolean = false

    @SerializedName("isLocked")
    var isLocked: Boolean = false

    @SerializedName("isDraft")
    var isDraft: Boolean = false

    @SerializedName("webUrl")
    var webUrl: String? = null

    @SerializedName("label")
    var label: String? = null

    /**
     * Starts as false, so a topic read from a list payload that lacks this key is marked as not
     * having its details loaded.
     */
    @SerializedName("isDetailsFetched")
    var isDetailsFetched: Boolean = false

    @SerializedName("attachments")
    var attachments: List<ASAPAttachment>? = null

    @SerializedName("tag")
    var tag: List<CommunityTopicTag>? = null

    @SerializedName("ticket")
    var ticket: CommunityTopicTicketMeta? = null

}
