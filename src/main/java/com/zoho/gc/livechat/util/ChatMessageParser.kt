/*
 * Turns a raw incoming payload into a Message and stores it only when it is outgoing. The nested
 * table under "message" goes to ChatUtils.toMessage with the session id and the payload's appId,
 * and the result is returned whether or not it was stored.
 */
package com.zoho.gc.livechat.util

import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.pojo.Message
import java.util.Hashtable

internal object ChatMessageParser {
    internal fun parseAndStoreMessage(
        message: Hashtable<String, Any?>,
        sessionId: String,
        newChatDataStore: NewChatDataStoreInterface
    ): Message? {
        val messageData = message["message"]
        // Both checks must pass, so a missing key or a value that is not a Hashtable returns null.
        if (message.containsKey("message") && messageData is Hashtable<*, *>) {
            val hashtable = messageData as Hashtable<String, Any?>

            val layout = hashtable["layout"] as Hashtable<String, Any?>?
            val message = ChatUtils.toMessage(
                hashtable,
                sessionId,
                message["appId"].toString()
            )

            // Messages with any other direction are returned but not written to the store.
            if (message.chat.direction == "out") {
                newChatDataStore.insertMessage(message)
            }
            return message
        }
        return null
    }
}
