/*
 * Gson model nested in ZDGCInfo that holds flow ids, a greeting, the text shown when choosing
 * among flows, and a list of actions.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName

class ZDGCInfoProperties
{
    @SerializedName("flowIds")
    var flowIds: ArrayList<String> = ArrayList()
    @SerializedName("greetingMessage")
    var greetingMessage: String=""
    @SerializedName("flowsChoiceDisplayMessage")
    var flowsChoiceDisplayMessage: String=""
    @SerializedName("actions")
    var actions: ArrayList<ZDGCInfoAction> = ArrayList()
}
