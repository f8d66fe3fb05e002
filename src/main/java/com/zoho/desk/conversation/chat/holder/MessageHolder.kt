/*
 * Base for outgoing chat message holders. It keeps the current ChatItem and the shared container,
 * date and name views. Subclasses fill their own content through bindData for a full bind or
 * updatePayload for a partial one. Both entry points store the item first, because the subclass
 * hooks read messageModel, and then refresh the date and the error row.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

abstract class MessageHolder(view: View,protected val actionListener: ZDChatActionsInterface) : ErrorHolder(view) {

    protected val container: ViewGroup = view.findViewById(R.id.container)
    protected val dateView: TextView = view.findViewById(R.id.date)
    /**
     * Set by bindMessage or bindPayloads before any hook runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var messageModel: ChatItem
    protected val nameView: TextView = view.findViewById(R.id.name)

    fun bindMessage(messageModel: ChatItem) {
        this.messageModel = messageModel
        val chat = messageModel.message.chat
        bindData()
        nameView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
        // The sender label is always the localized YOU text, whatever the chat holds.
        nameView.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.YOU)
        ZDUIUtil.setDate(dateView, chat)

        showStatus()
    }

    protected abstract fun bindData()

    /**
     * This partial rebind skips bindData and the name label, running only the subclass refresh,
     * the date and the status row.
     */
    fun bindPayloads(payloads: MutableList<Any>, messageModel: ChatItem) {
        this.messageModel = messageModel
        val chat = messageModel.message.chat
        updatePayload()
        ZDUIUtil.setDate(dateView, chat)
        showStatus()
    }

    protected abstract fun updatePayload()

    private fun showStatus() {
        val inflater = LayoutInflater.from(itemView.context)
        val chat = messageModel.message.chat
        // Only status "ERROR" shows the row with the chat's message text; tapping it opens a
        // bottom sheet for this item. Any other status hides the row, which also resets a recycled
        // holder.
        if (chat.status == "ERROR") {
            errorView.visibility = View.VISIBLE
            errorView.text = chat.message
            errorView.setOnClickListener {
                ZDUIUtil.openBottomSheet(messageModel, inflater, container, true, actionListener)
            }
        } else {
            errorView.visibility = View.GONE
        }
    }

}
