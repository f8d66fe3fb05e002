/*
 * Binds a plain TEXT chat message. It clears the inherited container's background and one extra
 * leading child, then sets the message text and applies the left-bubble style to the text view
 * itself.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.TextView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BubbleStyleApplier
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

internal class TextMessageHolder(view :View, actionListener: ZDChatActionsInterface) : MessageViewHolder(view, actionListener){

    private val messageText: TextView = itemView.findViewById(R.id.text)

    override fun bindContent(){
        // Only the first child is removed, once per bind, and only while the container holds two
        // or more children.
        if(container.childCount > 1){
            container.removeViewAt(0);
        }
        container.background = null
        val item = messageModel
        val message = item.message.chat
        val messageObject = JSONObject(message.typeObject)
        // Items of another type, or without a "message" key, leave the text view as it was.
        if (message.type == "TEXT" && messageObject.has("message")) {
            messageText.text = messageObject.getString("message")
            messageText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            BubbleStyleApplier.applyBubbleStyle(item,messageText,ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR))
        }
    }

    override fun bindPayloadUpdate(){

    }
}
