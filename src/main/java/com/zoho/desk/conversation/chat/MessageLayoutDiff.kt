/*
 * Diffs the layouts of one chat message, matching them by id and marking a layout changed when its
 * selection, message id or value differs or when the message's highlight flag flipped.
 */
package com.zoho.desk.conversation.chat

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

internal class MessageLayoutDiff(
    private val oldMessage: ChatItem,
    private val newMessage: ChatItem
) : DiffUtil.Callback() {

    /**
     * A missing layout list is read as empty, so the diff then reports every layout on the other
     * side as inserted or removed.
     */
    private val oldLayouts = oldMessage.message.chatLayouts?: emptyList()
    private val newLayouts = newMessage.message.chatLayouts?: emptyList()

    override fun getOldListSize(): Int = oldLayouts.size

    override fun getNewListSize(): Int = newLayouts.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return (oldLayouts[oldItemPosition].id == newLayouts[newItemPosition].id)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldLayout = oldLayouts[oldItemPosition]
        val newLayout = newLayouts[newItemPosition]

        // isHighlighted belongs to the whole message, so a highlight change marks every layout
        // changed, not just one.
        return oldLayout.isSelected == newLayout.isSelected &&
                oldLayout.messageId == newLayout.messageId &&
                 oldLayout.value == newLayout.value &&
                oldMessage.isHighlighted == newMessage.isHighlighted
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldLayout = oldLayouts[oldItemPosition]
        val newLayout = newLayouts[newItemPosition]

        // All three checks set the same itemModified key, so the bundle holds at most one entry; a
        // change to messageId alone leaves it empty and null is returned.
        val diffBundle = Bundle()

        if (oldLayout.isSelected != newLayout.isSelected) {
            diffBundle.putBoolean("itemModified", true)
        }

        if (oldLayout.value != newLayout.value) {
            diffBundle.putBoolean("itemModified", true)
        }


        if (oldMessage.isHighlighted != newMessage.isHighlighted) {
            diffBundle.putBoolean("itemModified", true)
        }

        return if (diffBundle.size() == 0) null else diffBundle
    }
}
