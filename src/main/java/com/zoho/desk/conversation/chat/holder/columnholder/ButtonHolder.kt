/*
 * Renders one tappable button from a JSON object and reports taps as a selection. bindButton
 * stores the message, layout and chat layout, styles the button with theme colours, sets its label
 * from the object's "text" and wires the click. bindSelection later only swaps those three fields
 * and refreshes the selected state. A tap goes through handleClick, which reads the fields at tap
 * time and hands them to ButtonSelectionSender.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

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

class ButtonHolder(itemView: View, actionListener: ZDChatActionsInterface) : RecyclerView.ViewHolder(itemView){
    private val buttonView : TextView = itemView.findViewById(R.id.button)
    lateinit var messageModel: ChatItem
    lateinit var layoutDetail: Layout
    lateinit var chatLayout : ChatLayout
    private val actionListener: ZDChatActionsInterface = actionListener

    /**
     * The fields are assigned before the listener is set, so a tap always finds the lateinit
     * properties initialised. getString throws JSONException when "text" is missing.
     */
    fun bindButton(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout, buttonObject: JSONObject) {
        this.messageModel = messageModel
        this.layoutDetail = layoutDetail
        this.chatLayout = chatLayout
        buttonView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        buttonView.text = buttonObject.getString("text")
        DrawableStyles.createStrokeSelectorBackground(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT), buttonView)
        buttonView.setOnClickListener {
            handleClick(this, it)
        }
        // The selected state is set on every bind, so a recycled view shows this chatLayout's
        // state rather than the previous item's.
        buttonView.isSelected = this.chatLayout.isSelected
    }
    /**
     * Refreshes only the data and the selected state. Text, colours and the listener stay as
     * bindButton left them, so bindButton must have run on this holder first.
     */
    fun bindSelection(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout, buttonObject: JSONObject) {
        this.messageModel = messageModel
        this.layoutDetail = layoutDetail
        this.chatLayout = chatLayout
        buttonView.isSelected = this.chatLayout.isSelected
    }
    companion object {
        /**
         * Reads the holder's current fields rather than values captured at bind time, so a tap
         * after bindSelection sends the newest message and layout.
         */
        private fun handleClick(holder: ButtonHolder, view: View) {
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
