/*
 * Gson model for descriptive info: a server URL, name, description and a nested properties object,
 * all non-null by default.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName

class ZDGCInfo
{
    @SerializedName("serverUrl")
    var serverUrl: String = ""
    @SerializedName("name")
    var name: String = ""
    @SerializedName("description")
    var description: String = ""
    @SerializedName("properties")
    var properties: ZDGCInfoProperties = ZDGCInfoProperties()
}
