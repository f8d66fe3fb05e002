/*
 * Gson data holder for one attachment's metadata, with every field, size and createdTime included,
 * kept as a String.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName

class ZDGCAttachment
{
    // Held as text, so any numeric use needs parsing first.
    @SerializedName("size")
    var size: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("createdTime")
    var createdTime: String = ""

    @SerializedName("id")
    var id: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("url")
    var url: String = ""

}
