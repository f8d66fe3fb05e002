/*
 * Gson wrapper that nests a single attachment under the "attachment" key, defaulting to an empty
 * one.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName

class ZDNewGCAttachment {

    @SerializedName("attachment")
    var attachment:ZDGCAttachment= ZDGCAttachment()

}
