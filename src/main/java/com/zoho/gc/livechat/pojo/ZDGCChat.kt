/*
 * Gson model for one chat message: its identity, display text, sender actor, direction, status,
 * optional attachment and metadata pairs. The layout, action, text, info and externalInfo blocks
 * stay raw JsonObject values for callers to read.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class ZDGCChat
{
    // This is the only nullable field here, and it stays null when the JSON has no attachment.
    @SerializedName("attachment")
    var attachment: ZDGCAttachment? = null

    @SerializedName("layout")
    var layout: JsonObject = JsonObject()

    @SerializedName("action")
    var action: JsonObject = JsonObject()

    @SerializedName("text")
    var text: JsonObject = JsonObject()

    @SerializedName("info")
    var info: JsonObject = JsonObject()

    // The Kotlin name differs from the JSON key: "id" fills messageId, just as "displayMessage"
    // fills message below.
    @SerializedName("id")
    var messageId: String = ""

    @SerializedName("displayMessage")
    var message: String = ""

    @SerializedName("createdTime")
    var createdTime: String = ""

    @SerializedName("actor")
    var actor: ZDGCActor = ZDGCActor()

    @SerializedName("type")
    var type: String = ""

    @SerializedName("direction")
    var direction: String = ""

    @SerializedName("status")
    var status: String = ""

    @SerializedName("meta")
    var meta: ArrayList<ZDGCMeta> = ArrayList()

    @SerializedName("externalInfo")
    var externalInfo: JsonObject = JsonObject()

    // Stays 0 when the JSON omits it.
    @SerializedName("index")
    var index: Long = 0

    @SerializedName("showLoading")
    var showLoading: Boolean = false
}
