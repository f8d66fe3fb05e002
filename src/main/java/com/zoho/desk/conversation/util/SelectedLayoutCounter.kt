/*
 * Counts how many media or card layouts with action SELECT are marked selected, reading the Layout
 * and ChatLayout lists as pairs that line up by index.
 */
package com.zoho.desk.conversation.util

import com.google.gson.Gson
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import java.util.Hashtable

object SelectedLayoutCounter {
    @JvmStatic
    fun countSelectedLayouts(ldList: List<Layout>,
                             chatLayoutList: List<ChatLayout>): Int {
        var count = 0
        for (i in 0..ldList.size - 1) {
            val actionType: String?
            val layout = ldList.get(i)
            // Content is parsed with Gson; a null map or a missing action becomes an empty string,
            // so that layout is never counted.
            val jsonMap = Gson().fromJson(layout.content, Hashtable::class.java) as Hashtable<String, Any>?
            if (jsonMap != null && jsonMap.containsKey("action")) {
                actionType = jsonMap["action"] as String?
            }
            else{
                actionType = ""
            }
            // Example: two IMAGE layouts with action SELECT, one of them selected, give a count of
            // 1.
            if (chatLayoutList[i].isSelected && actionType == "SELECT"
                    && (layout.type == "IMAGE" || layout.type == "VIDEO" || layout.type == "AUDIO" || layout.type == "CARD")) {
                count++
            }
        }
        return count
    }
}
