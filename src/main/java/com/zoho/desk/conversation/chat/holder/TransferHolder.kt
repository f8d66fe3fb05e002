/*
 * Shows a fixed transfer notice for action items whose JSON type object marks an agent transfer.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

internal class TransferHolder(view : View) : RecyclerView.ViewHolder(view) {
    private var infoView = itemView.findViewById<TextView>(R.id.info)
    fun bind(messageModel: ChatItem.ActionMessage) {
        val message=(messageModel.message.chat)
            val messageObject = JSONObject(message.typeObject)
            // Both keys are required before anything is styled. The notice is set only when type
            // is TRANSFER and subType is AGENT; otherwise the text view is left untouched.
            if(messageObject.has("type")&& messageObject.has("subType")) {
                infoView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
                if ("AGENT" == messageObject.getString("subType") && "TRANSFER" == messageObject.getString("type")) {
                    infoView.text = "We are transferring your Chat to our Support Agent. Please wait"
                }
            }
        }
    }
