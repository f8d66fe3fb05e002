/*
 * Reads an uploaded file's byte size from a message's layout JSON and formats sizes as decimal
 * megabytes.
 */
package com.zoho.gc.livechat.util

import com.google.gson.Gson
import com.zoho.desk.conversation.pojo.Message
import java.util.Hashtable

internal object MediaSizeUtils {
    internal fun getFileSize(message: Message): Long {
        for (messageLayout in message.layouts) {
            if (messageLayout.type == "INPUT") {
                val obj =
                    Gson().fromJson(messageLayout.content, Hashtable::class.java) as Hashtable<String, Any?>
                return obj["size"].toString().toDouble().toLong()
            }
        }
        // Returned when no layout has type "INPUT".
        return 0L
    }

    internal fun formatSizeInMb(sizeInBytes: Long): String {
        // Integer division by 1000 drops the remainder first, e.g. 2,500,000 gives 2500, then 2.5,
        // so the result is "2.5MB", while 1,999 gives "0.001MB".
        return "${sizeInBytes / 1000 / 1000.0}MB"
    }
}
