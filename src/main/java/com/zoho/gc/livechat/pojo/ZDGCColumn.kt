/*
 * Gson model for one column of a layout row; its text, html and input parts are untyped maps.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName

class ZDGCColumn
{
    @SerializedName("id")
    var id: String = ""

    @SerializedName("type")
    var type: String = ""

    // Gson fills the Any values with its generic types, so JSON numbers arrive as Double.
    @SerializedName("text")
    var text: HashMap<String, Any> = HashMap()

    @SerializedName("html")
    var html: HashMap<String, Any> = HashMap()

    @SerializedName("input")
    var input: HashMap<String, Any> = HashMap()
}
