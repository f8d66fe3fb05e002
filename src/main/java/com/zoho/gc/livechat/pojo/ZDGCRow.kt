/*
 * Gson model for one layout row: its columns in list order plus an arrangement string.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName

class ZDGCRow
{
    @SerializedName("columns")
    var columns: ArrayList<ZDGCColumn> = ArrayList()

    @SerializedName("arrangement")
    var arrangement: String = ""
}
