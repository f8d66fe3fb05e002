/*
 * Gson model for a user, with a wmsId, an id and a type, all strings.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName

class ZDGCUser {

    @SerializedName("wmsId")
    var wmsId:String = ""

    @SerializedName("id")
    var id:String = ""

    @SerializedName("type")
    var type:String = ""

}
