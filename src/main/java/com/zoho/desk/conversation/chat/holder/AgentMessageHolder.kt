/*
 * Shows a grey hint-coloured info line for a chat item only when its JSON type object names an
 * agent as the actor, and hides the row otherwise.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

internal class AgentMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
    var infoView = itemView.findViewById<TextView>(R.id.info)
    fun bind(messageModel: ChatItem.InfoMessage) {
        val message = (messageModel.message.chat)
        val messageObject = JSONObject(message.typeObject)
        infoView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
        // The row is visible only if typeObject has an "actor" object whose "type" equals AGENT. A
        // missing "actor" hides the row, and a non-object "actor" makes getJSONObject throw.
        if(messageObject.has("actor")&&messageObject.getJSONObject("actor").get("type")=="AGENT"){
            infoView.visibility=View.VISIBLE
            infoView.text = messageModel.message.chat.message
        }
        else{
            infoView.visibility=View.GONE
        }

    }

}
