/*
 * Renders an article link with a thumbs-up and thumbs-down rating inside a chat list row, and
 * reports taps to the action listener. bindLayout reads the source and text from the layout
 * content JSON, styles the views and wires the click handlers. bindWithModel swaps in a new
 * message and resets both buttons to unrated. refreshRating then restores any saved vote from the
 * chat meta. A link tap sends an "openKbWithUrl" action. A vote tap locks the opposite button and
 * sends a "rateArticle" action with "up" or "down". messageModel and rating are the state that
 * these methods share.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.DrawableStyles
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONArray
import org.json.JSONObject

class ArticleFeedbackHolder (var messageModel: ChatItem,
                             view: View,
                             val actionListener: ZDChatActionsInterface
): RecyclerView.ViewHolder(view) {
    val urlText: TextView = itemView.findViewById(R.id.url)
    var typeIcon: ImageView = itemView.findViewById(R.id.type_icon)
    var textItem: ConstraintLayout = itemView.findViewById(R.id.text_item)
    val helpText: TextView = itemView.findViewById(R.id.help)
    val upButton: ImageView = itemView.findViewById(R.id.up)
    val downButton: ImageView = itemView.findViewById(R.id.down)

    companion object {
        // Sends the link tap as an "openKbWithUrl" action keyed by the chat's session and message
        // ids, with the source as the only payload entry; the view argument is not used.
        fun onOpenKbClick(
            source: String,
            holder: ArticleFeedbackHolder,
            chat: Chat,
            it: View?
        ) {
            val payLoad: HashMap<String, Any> = hashMapOf("source" to source)
            holder.actionListener.onAction(
                chat.sessionId,
                chat.messageId,
                "openKbWithUrl",
                payLoad
            )
        }

        // Records a thumbs-down vote. The up button is disabled so a second vote cannot be cast,
        // and the tapped button stays enabled but unclickable so its selected look shows. Neither
        // rating nor chat meta is changed here, so after bindWithModel the vote reappears only if
        // meta holds it.
        fun onDownClick(holder: ArticleFeedbackHolder, chat: Chat, it: View) {
            holder.upButton.let { up ->
                holder.helpText.text =
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.THANKS_FOR_RATING)
                up.isClickable = false
                up.isEnabled = false
            }
            it.isClickable = false
            it.isSelected = true
            val payLoad: HashMap<String, Any> = hashMapOf("rating" to "down")
            holder.actionListener.onAction(chat.sessionId,chat.messageId,"rateArticle", payLoad)
        }

        // Mirrors onDownClick: it disables the down button and sends an "up" rating.
        fun onUpClick(holder: ArticleFeedbackHolder, chat: Chat, it: View) {
            holder.downButton.let { down ->
                holder.helpText.text =
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.THANKS_FOR_RATING)
                down.isClickable = false
                down.isEnabled = false
            }
            it.isClickable = false
            it.isSelected = true
            val payLoad: HashMap<String, Any> = hashMapOf("rating" to "up")
            holder.actionListener.onAction(chat.sessionId,chat.messageId,"rateArticle", payLoad)
        }
    }

    /**
     * -1 means not rated; 0 is down and 1 is up, as read from chat meta. The value is reset on
     * rebind, so a recycled holder whose new message has empty meta starts unrated.
     */
    var rating = -1

    fun bindWithModel(messageModel: ChatItem, layoutDetail: Layout) {
        this.messageModel = messageModel
        // The reset comes first because refreshRating keeps the old rating when meta is empty, and
        // a recycled holder may still show the previous message's locked buttons.
        rating = -1
        helpText.setText(R.string.DeskPortal_Helpcenter_article_detail_vote_description)
        upButton.apply {
            isClickable = true
            isEnabled = true
            isSelected = false
        }
        downButton.apply {
            isClickable = true
            isEnabled = true
            isSelected = false
        }
        refreshRating()
    }

    /**
     * Only the first meta entry's "value" is read, and it must parse as an integer or a
     * JSONException or NumberFormatException is thrown. For example, meta [{"value":"1"}] gives
     * rating 1, which disables down and leaves up selected but unclickable. Any value other than 0
     * or 1, including -1, leaves the views unchanged.
     */
    fun refreshRating() {
        val chat = messageModel.message.chat
        if (chat.meta.length > 0) {
            val meta: JSONArray = JSONArray(chat.meta)
            rating = meta.getJSONObject(0).getString("value").toInt()
        }
        when (rating) {
            0 -> {
                helpText.text =
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.THANKS_FOR_RATING)
                upButton.apply {
                    isClickable = false
                    isEnabled = false
                }
                downButton.apply {
                    isClickable = false
                    isSelected = true
                }
            }

            1 -> {
                helpText.text =
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.THANKS_FOR_RATING)
                downButton.apply {
                    isClickable = false
                    isEnabled = false
                }
                upButton.apply {
                    isClickable = false
                    isSelected = true
                }

            }
        }
    }

    fun bindLayout(layoutDetail : Layout, ) {
        // The click listeners below capture this chat, so they report the ids of the model present
        // when bindLayout ran, even if bindWithModel later replaces messageModel.
        val chat = messageModel.message.chat
        val contentObject = JSONObject(layoutDetail.content)
        // getString throws JSONException when "source" or "text" is missing from the layout
        // content.
        val source = contentObject.getString("source")
        val text = contentObject.getString("text")
        DrawableStyles.createStrokeSelectorBackground(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            textItem)
        DrawableStyles.createStrokeSelectorBackground(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
            upButton)
        DrawableStyles.createStrokeSelectorBackground(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
            downButton)
        urlText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        urlText.text = text
        urlText.setOnClickListener {
            onOpenKbClick(source, this , chat, it)
        }
        typeIcon.imageTintList =
            ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        // rating is not reset here, so this reuses whatever rating was last read or left by a
        // previous bind.
        refreshRating()
        upButton.setOnClickListener {
            onUpClick(this, chat, it)
        }
        downButton.setOnClickListener {
            onDownClick(this, chat, it)
        }
        helpText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
    }


}
