/*
 * Gson model for one name/value metadata pair, as used in ZDGCChat.meta.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName

class ZDGCMeta {

    @SerializedName("name")
    var name:String=""

    @SerializedName("value")
    var value:String=""

}
