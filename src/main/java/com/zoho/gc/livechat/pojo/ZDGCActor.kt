/*
 * Gson data holder for the sender or participant of a chat message; every field is a String and
 * defaults to empty rather than null.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName

class ZDGCActor
{
    @SerializedName("name")
    var name: String = ""

    @SerializedName("id")
    var id: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("service")
    var service: String = ""

    @SerializedName("photoUrl")
    var photoUrl: String = ""

}
