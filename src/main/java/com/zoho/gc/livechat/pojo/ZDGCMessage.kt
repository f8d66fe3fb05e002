/*
 * Gson model that pairs a message type and an app id with the message body as an untyped map.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName
import java.util.Hashtable

class ZDGCMessage
{
    @SerializedName("type")
    var type: String = ""

    @SerializedName("message")
    var message: Hashtable<String, Any> = Hashtable()

    @SerializedName("appId")
    var appId: String = ""
}
