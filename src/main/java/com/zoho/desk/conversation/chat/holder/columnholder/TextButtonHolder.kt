/*
 * Shows a reply option as a selectable text button and reports taps as a selection. bindLayout
 * reads the layout's JSON content for the label, applies selector text colours and a background,
 * wires the click and sets the selected, bold and enabled state. bindMessage swaps in new data and
 * refreshes that state only. Taps reach ButtonSelectionSender through handleClick using the
 * holder's current fields, and the button takes taps only while the message is highlighted.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ButtonSelectionSender
import com.zoho.desk.conversation.chat.util.DrawableStyles
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

class TextButtonHolder(messageModel: ChatItem, itemView: View, actionListener: ZDChatActionsInterface): RecyclerView.ViewHolder(itemView) {
    private val buttonView : TextView = itemView.findViewById(R.id.button)
    private val actionListener: ZDChatActionsInterface = actionListener
    lateinit var chatLayout : ChatLayout
    lateinit var layoutDetail : Layout
    var messageModel: ChatItem = messageModel
    /**
     * with(messageModel) makes the message the receiver, so holder members are reached through
     * this@TextButtonHolder.
     */
    fun bindLayout(layoutDetail: Layout, chatLayout: ChatLayout) = with(messageModel){
        this@TextButtonHolder.chatLayout = chatLayout
        this@TextButtonHolder.layoutDetail = layoutDetail
        val buttonObject = JSONObject(layoutDetail.content)
        // "BUTTON" and any other type show just "text". "EMOJI" puts labels.emoji before it with a
        // space, so emoji E and text "Yes" give "E Yes".
        buttonView.text = if(layoutDetail.type == "BUTTON"){
            buttonObject.getString("text")
        } else if(layoutDetail.type == "EMOJI"){
            buttonObject.getJSONObject("labels").getString("emoji")+" "+buttonObject.getString("text")
        } else {
            buttonObject.getString("text")
        }
        val color = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
        val textDefaultColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)
        // Accent and primary text colours go into a selector, so the text colour follows the
        // selected state set below.
        DrawableStyles.applyTextColorSelector(color, textDefaultColor, buttonView)
        DrawableStyles.createStrokeSelectorBackground(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND), ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND), ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT), buttonView)
        buttonView.setOnClickListener {
            handleClick(this@TextButtonHolder, it)
        }
        // Bold marks the chosen option; setTypeface(null) falls back to the default typeface, so a
        // recycled view loses the bold.
        if (chatLayout.isSelected) buttonView.setTypeface(buttonView.typeface, Typeface.BOLD) else buttonView.setTypeface(null)
        buttonView.isSelected = this@TextButtonHolder.chatLayout.isSelected
        // Only a highlighted message takes taps; otherwise the button is disabled and not
        // clickable, so handleClick cannot run.
        buttonView.isEnabled = this@TextButtonHolder.messageModel.isHighlighted
        buttonView.isClickable = this@TextButtonHolder.messageModel.isHighlighted
    }
    /**
     * Assumes bindLayout already ran, because the text, colours and listener are not rebuilt here.
     */
    fun bindMessage(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout){
        this.chatLayout = chatLayout
        this.layoutDetail = layoutDetail
        this.messageModel = messageModel
        if (chatLayout.isSelected) buttonView.setTypeface(buttonView.typeface, Typeface.BOLD) else buttonView.setTypeface(null)
        buttonView.isSelected = this@TextButtonHolder.chatLayout.isSelected
        buttonView.isEnabled = this@TextButtonHolder.messageModel.isHighlighted
        buttonView.isClickable = this@TextButtonHolder.messageModel.isHighlighted
    }
    companion object {
        /**
         * Reads the fields at tap time, so a tap after bindMessage sends the newest message and
         * layout.
         */
        private fun handleClick(holder: TextButtonHolder, view: View) {
            val actionInterface = holder.actionListener
            val messageModel = holder.messageModel
            val layoutDetail = holder.layoutDetail
            val chatLayout = holder.chatLayout

            ButtonSelectionSender.sendButtonSelection(
                actionInterface, messageModel, layoutDetail, chatLayout
            )
        }
    }
}
