/*
 * Supplies one shared DiffUtil.ItemCallback for ChatItem lists that matches rows by message id or
 * index and decides how a changed row is rebound. areContentsTheSame compares chat fields,
 * highlight, top and bottom flags, actor name and, through areLayoutsEqual, each layout's
 * selection and value. getChangePayload then packs only the changed fields into a Bundle so a
 * holder can update part of its view. Some fields checked for content, such as createdTime or
 * actor name, have no payload key, so a change to them alone gives a null payload and a full
 * rebind.
 */
package com.zoho.desk.conversation.chat

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

object MessageDiffs {

    /**
     * One instance is created here and reused, so every user of MessageDiffs.callback shares it.
     */
    val callback = MessageItemCallback()

    class MessageItemCallback : DiffUtil.ItemCallback<ChatItem>(){
        override fun areContentsTheSame(oldItem: ChatItem, newItem: ChatItem): Boolean
        {
            val oldMsg = oldItem.message
            val newMsg = newItem.message

            val oldChat = oldMsg.chat
            val newChat = newMsg.chat

            // Safe comparisons for chat content and metadata
            return (((oldChat.messageId == newChat.messageId) && (oldChat.status == newChat.status) && (oldChat.createdTime == newChat.createdTime) &&
                    (oldChat.message == newChat.message) && (oldChat.typeObject == newChat.typeObject) && (oldChat.meta == newChat.meta) && (oldItem.isHighlighted == newItem.isHighlighted)  &&
                    areLayoutsEqual(oldItem,newItem)) &&
                     (oldMsg.actor?.name == newMsg.actor?.name)) && oldItem.top == newItem.top && oldItem.bottom == newItem.bottom
        }


        // Two rows count as the same item when either messageId or index matches, so a message
        // whose id changes keeps its row as long as its index stays the same.
        override fun areItemsTheSame(oldItem: ChatItem, newItem: ChatItem) = oldItem.message.chat.messageId == newItem.message.chat.messageId || oldItem.message.chat.index == newItem.message.chat.index

        override fun getChangePayload(oldItem: ChatItem, newItem: ChatItem): Any? {
            val oldChat = oldItem.message.chat
            val newChat = newItem.message.chat

            val oldLayouts = oldItem.message.layouts
            val newLayouts = newItem.message.layouts

            // Each key below is added only when its field differs; for example, a change of status
            // alone yields a bundle holding just errorStatus with the new status.
            val diffBundle = Bundle()

            if(oldItem.isHighlighted != newItem.isHighlighted)
            {
                diffBundle.putBoolean("isClickable", newItem.isHighlighted)
            }


            if(oldChat.meta != newChat.meta)
            {
                diffBundle.putString("meta",newChat.meta)
            }

            // Check for layout selection or value changes

            val oldChatLayouts = oldItem.message.chatLayouts
            val newChatLayouts = newItem.message.chatLayouts
            // Layouts are compared by position only when both lists have the same size; a change
            // in count leaves selected false, so no itemSelection key is added even though
            // areLayoutsEqual reports a difference.
            var selected = false
            if(oldChatLayouts.size == newChatLayouts.size)
            {
                for(i in 0 until oldChatLayouts.size)
                {
                    if((oldChatLayouts[i].isSelected != newChatLayouts[i].isSelected)|| (oldChatLayouts[i].value != newChatLayouts[i].value) )
                    {
                        selected = true
                        break
                    }
                }
            }

            if(selected)
            {
                diffBundle.putBoolean("itemSelection",true)
            }

            if (oldChat.message != newChat.message) {
                diffBundle.putString("message", newChat.message)
            }

            if((oldItem.top != newItem.top))
            {
                diffBundle.putBoolean("isTop",newItem.top)
            }

            if((oldItem.bottom != newItem.bottom))
            {
                diffBundle.putBoolean("isBottom",newItem.bottom)
            }

            if (oldChat.status != newChat.status) {
                diffBundle.putString("errorStatus", newChat.status)
            }

            if (oldChat.typeObject != newChat.typeObject) {
                diffBundle.putString("typeObject", newChat.typeObject)
            }


            // An empty bundle becomes null, and DiffUtil then rebinds the row in full instead of
            // passing a partial payload.
            return if (diffBundle.size() == 0) null else diffBundle
        }


        private fun areLayoutsEqual(oldItem: ChatItem, newItem: ChatItem): Boolean {
            val oldChatLayouts = oldItem.message.chatLayouts
            val newChatLayouts = newItem.message.chatLayouts

            // A missing layout list on either side counts as equal, so contents differ here only
            // when both lists exist and differ in size, selection or value.
            if(oldChatLayouts == null || newChatLayouts == null)
            {
                return true
            }
            else if(oldChatLayouts.size != newChatLayouts.size)
            {
                return false
            }

            for(i in 0 until oldChatLayouts.size)
            {
                if (
                    (oldChatLayouts[i].isSelected != newChatLayouts[i].isSelected)||
                    oldChatLayouts[i].value != newChatLayouts[i].value
                ) {
                    return false
                }
            }

            return true
        }


    }
}
