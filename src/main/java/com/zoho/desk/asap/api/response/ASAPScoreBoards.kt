/*
 * Gson response wrapper whose exposed "data" array fills a list of scoreboards, starting empty
 * before parsing.
 */
package com.zoho.desk.asap.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ASAPScoreBoards {

    @Expose
    @SerializedName("data")
    var data: ArrayList<ASAPScoreBoard> = ArrayList()

}
