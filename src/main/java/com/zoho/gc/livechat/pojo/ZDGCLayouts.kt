/*
 * Gson model for a layout, made of an ordered list of rows that each hold columns.
 */
package com.zoho.gc.livechat.pojo

import com.google.gson.annotations.SerializedName

class ZDGCLayouts
{
    @SerializedName("rows")
    var rows: ArrayList<ZDGCRow> = ArrayList()
}
