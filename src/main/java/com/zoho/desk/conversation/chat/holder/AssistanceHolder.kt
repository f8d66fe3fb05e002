/*
 * Shows a left-bubble message offering more help, with a hint line and a button whose labels
 * switch between chat-with-agent and ticket wording, depending on isSaleIqEnabled from the hook.
 * bindContent themes the views, picks the labels and styles the bubble, then renderMessage fills
 * in the HTML text and wires the button. A click reports a "moreAssistance" action with the
 * message's session and message ids through the inherited action listener.
 */
package com.zoho.desk.conversation.chat.holder

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BubbleStyleApplier
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZohoGCUtil
import org.json.JSONObject

internal class AssistanceHolder(view : View, actionListener : ZDChatActionsInterface) : MessageViewHolder(view, actionListener) {
    private val messageText: TextView = itemView.findViewById(R.id.text)
    private val hintView = itemView.findViewById<TextView>(R.id.hint)
    private val submitButton = itemView.findViewById<Button>(R.id.submit_ticket)

    override fun bindContent(){
      messageText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        hintView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
      ZDColorUtil.createBG(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),submitButton,5F)
      submitButton.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))
        // Labels are chosen on every bind, so a change in isSaleIqEnabled shows up on the next
        // rebind.
        if(ZohoGCUtil.getAsapHook().isSaleIqEnabled()){
            submitButton.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CHAT_WITH_AGENT)
            hintView.text =ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.ASK_AGENT)
        } else {
            submitButton.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUBMIT_TICKET)
            hintView.text =ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUBMIT_AS_TICKET)
        }
        BubbleStyleApplier.applyBubbleStyle(messageModel,container,ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR))
        renderMessage(messageModel)
    }

    override fun bindPayloadUpdate(){}

    fun renderMessage(item: ChatItem){
        val message = item.message.chat
        val messageObject = JSONObject(message.typeObject)
        if (messageObject.has("message")) {
            // The "message" field is HTML. API 24 and above use the flags overload and older
            // versions use the single-argument form. trim drops leading and trailing whitespace,
            // such as the line breaks that block tags leave behind.
            messageText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(messageObject.getString("message"), Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(messageObject.getString("message"))
            }.trim()
        }
        // The listener is reset on each bind. It reads holder.messageModel when clicked, so a
        // recycled holder reports the item bound at click time.
        submitButton.setOnClickListener { onAssistanceClick(this,it) }
    }

    companion object {
        @JvmStatic @Suppress("UNUSED_PARAMETER")
        fun onAssistanceClick(holder: AssistanceHolder, view: View?) {
            val data = hashMapOf<String, Any>(Pair("subject",""))
            holder.actionListener.onAction(holder.messageModel.message.chat.sessionId,
                holder.messageModel.message.chat.messageId, "moreAssistance",data)
        }
    }
}
