/*
 * Reports a layout button's selection to the chat actions listener as an "onButtonSelection"
 * action for the message's session id and message id.
 */
package com.zoho.desk.conversation.chat.util

import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout

object ButtonSelectionSender {

    fun sendButtonSelection(
        actionListener: ZDChatActionsInterface,
        messageModel: ChatItem,
        layoutDetail: Layout,
        chatLayout: ChatLayout
    ) {
        // The payload carries the button's layout id and chatLayout's isSelected value as it
        // stands at call time.
        val map = hashMapOf<String, Any>(
            "buttonId" to layoutDetail.id, "isSelected" to chatLayout.isSelected
        )
        actionListener.onAction(
            messageModel.message.chat.sessionId,
            messageModel.message.chat.messageId,
            "onButtonSelection",
            map
        )
    }
}
