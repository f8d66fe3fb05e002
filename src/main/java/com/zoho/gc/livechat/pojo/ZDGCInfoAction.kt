/*
 * Gson model for one configured action: the action itself, when it executes, and a message.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName

class ZDGCInfoAction
{
    @SerializedName("action")
    var action: String=""
    @SerializedName("executeOn")
    var executeOn: String=""
    @SerializedName("message")
    var message: String=""
}
