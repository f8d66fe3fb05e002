/*
 * Shows a location field in a chat column with the chosen address, or a hint when none is set, and
 * opens the map screen when tapped. applyStyle sets the full look and the click listener, while
 * bind only refreshes the text, colour and enabled state, so applyStyle must run at least once for
 * taps to work.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.DrawableStyles
import com.zoho.desk.conversation.map.ZDMapActivity
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

import org.json.JSONObject

internal class LocationViewHolder(
    private var messageModel: ChatItem,
    view: View,
    private val actionListener: ZDChatActionsInterface
) : RecyclerView.ViewHolder(view) {

    private val locationText = itemView.findViewById<TextView>(R.id.location)

    fun applyStyle(layoutDetail: Layout, chatLayout: ChatLayout) {
        messageModel.message.chat
        JSONObject(layoutDetail.content)
        val color = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND)
        DrawableStyles.createStrokeSelectorBackground(
            color, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT), locationText
        )

        // An empty value means no address has been chosen yet, so the hint text and hint colour
        // are shown.
        if (chatLayout.value.isEmpty()) {
            locationText.text = "Search address"
            locationText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
        } else {
            locationText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            locationText.text = chatLayout.value
        }
        // The icon goes on the left, and the tint is applied after it is set so the icon takes the
        // theme colour.
        locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_location, 0, 0, 0)
        ZDUIUtil.setTextViewDrawableColor(
            locationText,
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ICON_TINT)
        )
        locationText.setOnClickListener(::onLocationClick)
        // Only highlighted messages accept taps; other messages show the field disabled.
        locationText.isEnabled = messageModel.isHighlighted
        locationText.isClickable = messageModel.isHighlighted
    }

    /**
     * Reads messageModel at tap time, so after bind swaps the model, the intent carries the new
     * message's ID in the "messageId" extra.
     */
    private fun onLocationClick(view: View) {
        val intent = Intent(view.context, ZDMapActivity::class.java)
        intent.putExtra("messageId", messageModel.message.chat.messageId)
        view.context.startActivity(intent)
    }


    /**
     * Keeps the background, icon and listener set by applyStyle and only updates the parts that
     * change with the message.
     */
    fun bind(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout) {
        this.messageModel = messageModel
        if (chatLayout.value.isEmpty()) {
            locationText.text = "Search address"
            locationText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
        } else {
            locationText.text = chatLayout.value
            locationText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        }
        locationText.isEnabled = messageModel.isHighlighted
        locationText.isClickable = messageModel.isHighlighted
    }
}
