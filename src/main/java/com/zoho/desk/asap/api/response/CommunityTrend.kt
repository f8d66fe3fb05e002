/*
 * Gson response with topic and comment trend data; the topic trend is read from the JSON key
 * "postTrend".
 */
package com.zoho.desk.asap.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommunityTrend {
    @Expose
    @SerializedName("postTrend")
    var topicTrend: CommunityTrendData? = null

    @Expose
    @SerializedName("commentTrend")
    var commentTrend: CommunityTrendData? = null
}
