/*
 * Shows a single link from a layout's content JSON and reports taps on it to the action listener
 * as an "openKbWithUrl" action carrying the link's source. The chat whose ids go with each action
 * is fixed when the holder is constructed, while bindLayout supplies only the text and source.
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
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

class UrlLinkHolder(messageModel: ChatItem, view: View,
                    val actionListener: ZDChatActionsInterface ): RecyclerView.ViewHolder(view) {

    /**
     * This is read once from the constructor's model. Later bindLayout calls do not change it, so
     * every tap reports this chat's session and message ids.
     */
    val chat: Chat = messageModel.message.chat
    val urlText: TextView = itemView.findViewById(R.id.url)
    var typeIcon : ImageView = itemView.findViewById(R.id.type_icon)
    var textItem : ConstraintLayout = itemView.findViewById(R.id.text_item)

    companion object {
        // Asks the listener to open the knowledge base article at the given source
        fun onOpenKbClick(source: String, holder: UrlLinkHolder, it: View?) {
            val payLoad : HashMap<String, Any> = hashMapOf("source" to source)
            holder.actionListener.onAction(holder.chat.sessionId,holder.chat.messageId,"openKbWithUrl",payLoad)
        }
    }

    fun bindLayout(layoutDetail: Layout) {
        // getString throws JSONException when "source" or "text" is missing.
        val contentChatObject = JSONObject(layoutDetail.content)
        val source = contentChatObject.getString("source")
        val text = contentChatObject.getString("text")
        DrawableStyles.createStrokeSelectorBackground(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            textItem)
        urlText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        urlText.text = text
        // The source is captured for each bind, while the ids come from the fixed chat field.
        urlText.setOnClickListener {
            onOpenKbClick(source,this,it)
        }
        typeIcon.imageTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
    }


}
