/*
 * Chooses a bubble shape from the chat item's top and bottom flags. It then passes that shape, the
 * radius and the chat's direction to DrawableStyles, which paints the view's background.
 */
package com.zoho.desk.conversation.chat.util

import android.view.View

import com.zoho.desk.conversation.chat.ChatItem

object BubbleStyleApplier {

    fun applyBubbleStyle(
        outMessageModel: ChatItem,
        view: View,
        borderRadius: Int
    ) {
        val chat = outMessageModel.message.chat
        // Neither flag gives MIDDLE and both give FULL; a single flag gives its own end.
        val type = when {
            !outMessageModel.top && !outMessageModel.bottom -> BubbleType.MIDDLE
            outMessageModel.top && outMessageModel.bottom -> BubbleType.FULL
            outMessageModel.top -> BubbleType.TOP
            outMessageModel.bottom -> BubbleType.BOTTOM
            else -> return
        }
        DrawableStyles.applyBubbleBackground(
            borderRadius,
            view,
            type,
            chat.direction
        )
    }


}
