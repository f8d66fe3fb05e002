/*
 * Parses a message's chat typeObject JSON into a ZDAttachment with Gson, building a new Gson
 * instance on each call.
 */
package com.zoho.desk.conversation.chat.util

import com.google.gson.Gson
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.pojo.ZDAttachment

class ZDAttachmentUtil {

    companion object {

        fun getAttachment(message: Message): ZDAttachment {
            return Gson().fromJson<ZDAttachment>(message.chat.typeObject, ZDAttachment::class.java)
        }

    }
}
