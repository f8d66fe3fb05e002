/*
 * Sends a chosen ChatLayout option to the chat's action listener; the caller supplies the action
 * name and accepted type, so the same method can send different layout actions.
 */
package com.zoho.desk.conversation.chat.util

import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout

internal object LayoutActionHelper {

    /**
     * Shared "send a ChatLayout action" logic. Builds the options map and
     * dispatches it to [actionListener] under [action].
     */
    fun sendLayoutAction(
        actionListener: ZDChatActionsInterface,
        messageModel: ChatItem,
        layoutDetail: Layout,
        chatLayout: ChatLayout,
        action: String,
        acceptedType: String
    ) {
        // Carries the layout's id, the chosen option's value and the caller's accepted type; a new
        // map is built on each call.
        val options = hashMapOf<String, Any>(
            "layoutId" to layoutDetail.id,
            "value" to chatLayout.value,
            "acceptedType" to acceptedType
        )
        actionListener.onAction(
            messageModel.message.chat.sessionId,
            messageModel.message.chat.messageId,
            action,
            options
        )
    }
}
