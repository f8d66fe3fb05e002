/*
 * Reports a picked date to the chat's action listener as an "onDatePicked" action, keyed by the
 * message's session and message ids.
 */
package com.zoho.desk.conversation.chat.util

import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.Layout

internal object DatePickerActions {

    /**
     * Forwards the layout's `id` and the picked date `value` to `actionListener` under the
     * `"onDatePicked"` action.
     */
    fun sendDatePicked(
        actionListener: ZDChatActionsInterface,
        messageModel: ChatItem,
        layoutDetail: Layout,
        date: String
    ) {
        // The date string is forwarded unchanged; no format is checked here.
        val options = hashMapOf<String, Any>("layoutId" to layoutDetail.id, "value" to date)
        actionListener.onAction(
            messageModel.message.chat.sessionId,
            messageModel.message.chat.messageId,
            "onDatePicked",
            options
        )
    }
}
