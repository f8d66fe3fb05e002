/*
 * Shows a tappable "More Conversation" row labelled with the item's timestamp. Tapping it asks the
 * action listener to run "syncChat" for the item's session and message, passing the chat index as
 * "fromIndex".
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.gc.gc_base.ZDThemeUtil

internal class SyncHolder(view: View, private var actionListener: ZDChatActionsInterface) :
    RecyclerView.ViewHolder(view) {

     private val syncView = itemView.findViewById<TextView>(R.id.sync_view)

    fun bind(messageModel: ChatItem.SyncMessage) {
        itemView.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR))
        // The label is the timestamp's string form followed by fixed English text. For example, a
        // timestamp of 3 gives "3 More Conversation".
        syncView.text = "${messageModel.timestamp} More Conversation"
        syncView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        itemView.setOnClickListener { onSyncClick(messageModel,this@SyncHolder, it) }
    }

    companion object {
        @JvmStatic @Suppress("UNUSED_PARAMETER")
        fun onSyncClick(messageModel: ChatItem.SyncMessage, holder: SyncHolder, view: View?) {
            // The chat index must be non-null here; a null index throws when the row is tapped.
            val data = hashMapOf<String, Any>(Pair("fromIndex", messageModel.message.chat.index!!))
            holder.actionListener.onAction(
                messageModel.message.chat.sessionId,
                messageModel.message.chat.messageId,
                "syncChat",
                data
            )
        }
    }

}
