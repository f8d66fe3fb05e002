/*
 * Gson model for a session: the id, sessionId, scopeId and appId strings, plus data and user kept
 * raw and nullable.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.Hashtable

class ZDGCSession
{

    // Unlike the lists in the other models, this one stays null when the JSON omits it, so check
    // it before iterating.
    @SerializedName("data")
    var data: ArrayList<Hashtable<String, Any>>? = null

    @SerializedName("user")
    var user: JsonObject? = null

    @SerializedName("id")
    var id: String = ""

    @SerializedName("sessionId")
    var sessionId: String = ""

    @SerializedName("scopeId")
    var scopeId: String = ""

    @SerializedName("appId")
    var appId: String = ""

}
