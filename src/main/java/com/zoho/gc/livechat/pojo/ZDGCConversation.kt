/*
 * Gson model for a page of conversation entries held as untyped maps; isHasMore flags whether more
 * pages exist.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName
import java.util.Hashtable

class ZDGCConversation
{
    @SerializedName("isHasMore")
    var isHasMore: Boolean = false

    @SerializedName("data")
    var data: ArrayList<Hashtable<String, Any>> = ArrayList()
}
