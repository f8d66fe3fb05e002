package com.zoho.desk.conversation.chat.util

import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.Layout

internal object SeekBarActions {

    /**
     * Forwards the layout's `id` and the current slider `value` (as a String) to
     * `actionListener` under the `"onSeekBarProgress"` action.
     */
    fun sendSeekBarProgress(
        actionListener: ZDChatActionsInterface,
        messageModel: ChatItem,
        layoutDetail: Layout,
        value: String
    ) {
        // The value arrives already as a String, so whoever receives "onSeekBarProgress" must
        // parse it back into a number.
        val options = hashMapOf<String, Any>("layoutId" to layoutDetail.id, "value" to value)
        actionListener.onAction(
            messageModel.message.chat.sessionId,
            messageModel.message.chat.messageId,
            "onSeekBarProgress",
            options
        )
    }
}
