// Stand-in for the help-desk SDK's community category row (CommunityCategoryEntity), written from its callers.
package com.zoho.desk.asap.asap_community.entities

import com.google.gson.annotations.SerializedName

class CommunityCategoryEntity {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("description")
    var description: String? = null

    @SerializedName("parentCategoryId")
    var parentCategoryId: String? = null

    @SerializedName("photoUrl")
    var photoUrl: String? = null

    @SerializedName("isLocked")
    var isLocked: Boolean = false

    @SerializedName("isFollowing")
    var isFollowing: Boolean = false

    @SerializedName("followersCount")
    var followersCount: Int = 0

    @SerializedName("topicCount")
    var postCount: Int = 0

    @SerializedName("commentCount")
    var commentCount: Int = 0

    @SerializedName("subForumCount")
    var subForumCount: Int = 0

    @SerializedName("permissions")
    var permissions: ArrayList<String>? = null

    /** Set when a topic of the category was added, changed or deleted since the last download. */
    var isModified: Boolean = false
}
