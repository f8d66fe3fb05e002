/*
 * Base holder for chat message rows. bindMessage does a full bind and bindMessageWithPayloads does
 * a partial one. Both store the item and narrow its highlight flag, then call the subclass hook
 * (bindContent or bindPayloadUpdate), then bindHeader and then bindErrorState. messageModel is
 * lateinit, so every other method here throws UninitializedPropertyAccessException if called
 * before either bind method. The header shows the sender name on the first message of a group
 * (top) and the time on the last (bottom). Skipped messages always show the avatar and time.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.util.ZDDateUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

abstract class MessageViewHolder(view: View, val actionListener: ZDChatActionsInterface) :
    ErrorHolder(view) {
    /**
     * Rewritten on every bind; its isHighlighted flag is changed in place on the shared item.
     */
    lateinit var messageModel: ChatItem
    private val senderNameView: TextView = itemView.findViewById(R.id.sender_name)
    private val dateView: TextView = itemView.findViewById(R.id.date)
    private val actorPicture: ImageView = itemView.findViewById(R.id.actor_picture)
    open val container: ViewGroup = itemView.findViewById(R.id.container)

    fun bindMessage(messageModel: ChatItem) {
        this.messageModel = messageModel
        val message = messageModel.message.chat
        // Keeps the highlight only on the bottom message of a group. It must run before
        // bindErrorState, which reads the flag.
        messageModel.isHighlighted = messageModel.isHighlighted && messageModel.bottom
        bindContent()
        bindHeader()
        bindErrorState()
    }

    fun bindMessageWithPayloads(payloads: MutableList<Any>, messageModel: ChatItem) {
        this.messageModel = messageModel
        val message = messageModel.message.chat
        // Same as the full bind, but a skipped message also loses the highlight.
        messageModel.isHighlighted =
            messageModel.isHighlighted && messageModel.bottom && !ZDSkipUtil.isSkipped(messageModel)
        bindPayloadUpdate()
        bindHeader()
        bindErrorState()
    }

    abstract fun bindContent()

    abstract fun bindPayloadUpdate()

    /**
     * Three cases. An ERROR that was skipped shows tappable error text that opens a bottom sheet
     * with a delete option. An ERROR on a highlighted message shows plain error text. Anything
     * else hides the error view.
     */
    fun bindErrorState() {
        val chat = messageModel.message.chat
        if (chat.status == "ERROR" && ZDSkipUtil.isSkipped(
                messageModel
            )
        ) {
            val inflater = LayoutInflater.from(itemView.context)
            val txtMessage = errorView
            txtMessage.visibility = View.VISIBLE
            txtMessage.text = chat.message
            txtMessage.setOnClickListener {
                onBottomSheetClick(inflater, it)
            }
            txtMessage.setTextColor(
                ZDThemeUtil.getColor(
                    ZDThemeUtil.ZDColorEnum.ERROR_COLOR
                )
            )
        } else if (chat.status == "ERROR" && messageModel.isHighlighted) {
            errorView.visibility = View.VISIBLE
            errorView.text = chat.message
            errorView.setTextColor(
                ZDThemeUtil.getColor(
                    ZDThemeUtil.ZDColorEnum.ERROR_COLOR
                )
            )
        } else {
            errorView.visibility = View.GONE
        }

    }

    private fun onBottomSheetClick(inflater: LayoutInflater, view: View) {
        ZDUIUtil.openBottomSheet(
            messageModel,
            inflater,
            container,
            showDelete = true,
            actionListener
        )
    }

    fun bindHeader() {
        val message = messageModel.message
        val chatModel = message.chat

        // Shown only on the top message and only when the actor's name is non-empty; a null actor
        // counts as length 0.
        senderNameView.visibility =
            if (messageModel.top && ((message.actor?.name?.length ?: 0) > 0)) View.VISIBLE else View.GONE
        senderNameView.text = message.actor?.name ?: ""
        senderNameView.setTextColor(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.HINT
            )
        )

        actorPicture.visibility =
            if (messageModel.top || ZDSkipUtil.isSkipped(messageModel)) View.VISIBLE else View.GONE
        // Glide loads the photo only when photoUrl is non-empty.
        message.actor?.let { actor ->
            if ((actor.photoUrl?.length ?: 0) > 0) {
                Glide.with(actorPicture).load(actor.photoUrl).into(actorPicture)
            }
        }

        dateView.visibility =
            if (messageModel.bottom || ZDSkipUtil.isSkipped(messageModel)) View.VISIBLE else View.GONE

        // An empty messageId gives no time. Otherwise createdTime is formatted as a 12-hour clock,
        // for example "03:07 PM".
        val dateToShow = if (chatModel.messageId.isNotEmpty()) {
            ZDDateUtil.convertMillisToString(
                chatModel.createdTime, "hh:mm a"
            )
        } else
            ""

        dateView.text = dateToShow
        dateView.setTextColor(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.HINT
            )
        )
    }
}
