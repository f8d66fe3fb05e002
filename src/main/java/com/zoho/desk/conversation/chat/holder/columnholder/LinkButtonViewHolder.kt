/*
 * Shows a button from a JSON object that opens a link. bind sets the label from "text", applies
 * the theme colors to the background and attaches a click listener. The listener reads "source"
 * and passes it to ZDUtil.openCustomTab. All of the state comes from the JSON object given to
 * bind; the holder keeps none between calls except the view it looks up.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.util.DrawableStyles
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND
import org.json.JSONObject

internal class LinkButtonViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    private val button = itemView.findViewById<TextView>(R.id.button)

    fun bind(buttonObject: JSONObject) {
        button.setTextColor(ZDThemeUtil.getColor(COLOR_ACCENT))
        // getString throws JSONException if "text" is missing, so a button without a label fails
        // during bind.
        button.text = buttonObject.getString("text")

        val bg_color = ZDThemeUtil.getColor(WINDOW_BACKGROUND)
        val border_color = ZDThemeUtil.getColor(TEXT_COLOR_SECONDARY)
        val border_color_selected = ZDThemeUtil.getColor(COLOR_ACCENT)
        DrawableStyles.createStrokeSelectorBackground(bg_color, border_color, border_color_selected, button)



        button.setOnClickListener {
            // "source" is read only when the button is clicked, so a missing key throws at that
            // moment rather than during bind.
            val source = buttonObject.getString("source")
            // The cast requires the view to have been inflated with an Activity context; any other
            // context throws ClassCastException when the button is clicked.
            val activity = button.context as Activity
            ZDUtil.openCustomTab(activity, source)
        }
    }
}
