/*
 * Reads from a message's JSON meta whether it was skipped. It also binds a skip button that shows
 * either the skipped label or the prompt, and reports a skip to the actions listener. The skipped
 * state is read once at bind time, so the button's look and its click handler reflect that moment
 * until the button is bound again.
 */
package com.zoho.desk.conversation.chat.util

import android.widget.Button

import androidx.core.view.isVisible

import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.gc.gc_base.ZDThemeUtil

import org.json.JSONArray
import org.json.JSONObject

class ZDSkipUtil {

    companion object {

        fun isSkipped(item: ChatItem):Boolean{
            return isSkipped(item.message)
        }

        fun isSkipped(message: Message):Boolean{
            val chat = message.chat
            // Empty meta means not skipped, without any parsing.
            if(chat.meta.isEmpty()){
                return false
            }
            val jsonArray = JSONArray(chat.meta)
            return try {
                // Only the first array entry is checked. It counts as skipped when its name is
                // "GC_SKIPPED" and its value reads as "true", ignoring case. A missing entry or a
                // missing key throws into the catch and gives false.
                val jsonObject = jsonArray.getJSONObject(0)
                if (jsonObject.get("name").toString() == "GC_SKIPPED"){
                    jsonObject.get("value").toString().toBoolean()
                }
                else {
                    false
                }
            }catch (e:Exception){
                false
            }
        }

        fun onSkipped(actionListener:ZDChatActionsInterface,messageModel: ChatItem){
            actionListener.onAction(messageModel.message.chat.sessionId, messageModel.message.chat.messageId,"onMessageSkipped")
        }

        fun skipButton(
            skipView: Button,
            messageModel: ChatItem,
            layoutDetail: Layout,
            actionListener:ZDChatActionsInterface
        ) {
            val jsonObject = JSONObject(layoutDetail.content)
            val isSkipped = isSkipped(messageModel)
            skipView.text =
            jsonObject.getString(if (isSkipped) "value" else "text")
            // The button stays hidden unless the message is already skipped or is the highlighted
            // one.
            skipView.isVisible = isSkipped || messageModel.isHighlighted
            skipView.isSelected = isSkipped
            ZDColorUtil.createMessageSkipBgSelector(
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY),
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
                skipView,
            )

            skipView.setOnClickListener {
                if (messageModel.isHighlighted && !isSkipped) {
                    // Clicks act only on a highlighted message that is not yet skipped. The button
                    // stops taking clicks before the skip is reported, so further taps are not
                    // delivered.
                    skipView.isClickable = false
                    onSkipped(actionListener,messageModel)
                }
            }
        }
    }
}
