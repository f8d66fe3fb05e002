/*
 * Declares the callbacks through which chat views report user actions and request data. Each
 * action is keyed either by a Message or by a session id and a message id.
 */
package com.zoho.desk.conversation.chat.interfaces

import com.zoho.desk.conversation.pojo.Message

import java.util.HashMap

interface ZDChatActionsInterface {

    fun onAction(
        message: Message,
        action: String,
        requestData: HashMap<String, Any> = hashMapOf()
    )

    /**
     * The fetched data comes back through callback instead of a return value; queryData defaults
     * to an empty map.
     */
    fun onDataFetch(
        sessionId: String,
        messageId: String,
        action: String,
        queryData: HashMap<String, Any> = hashMapOf(),
        callback: (HashMap<String, Any>) -> Unit
    )

    fun onAction(
        sessionId: String,
        messageId: String,
        action: String,
        requestData: HashMap<String, Any> = hashMapOf()
    )

    companion object ChatActionHelper {
        /** Hands an action with no data on to the listener's onAction. */
        fun dispatchAction(listener: ZDChatActionsInterface, sessionId: String, messageId: String, action: String) {
            listener.onAction(sessionId, messageId, action)
        }
    }
}
