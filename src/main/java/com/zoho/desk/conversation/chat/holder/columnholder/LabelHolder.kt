/*
 * Styles and fills a text label from a JSON object, choosing between two looks by whether the
 * object has a "style" key.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

class LabelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val labelView : TextView = itemView.findViewById(R.id.label)
    fun bindText(textObject: JSONObject, adapterPosition: Int) {
        // Any style gives the primary colour, no caps and the secondary text size; only "TITLE"
        // also turns the text bold.
        if (textObject.has("style")) {
            if (textObject.getString("style") == "TITLE") {
                labelView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                labelView.setTypeface(null, Typeface.BOLD)
            } else {
                labelView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            }
            labelView.isAllCaps = false
            labelView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                labelView.context.resources.getDimension(R.dimen.message_secondary_text_size)
            )
        } else {
            // Without a style the label is uppercase at the card text size.
            labelView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            labelView.isAllCaps = true
            labelView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                labelView.context.resources.getDimension(R.dimen.card_text_size)
            )
            val labelParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
            // The first item sits 10 px below the top and every later one 70 px: position 0 gets
            // 10 and position 2 gets 70. setMargins takes pixels.
            labelParams.setMargins(0, if (adapterPosition == 0) 10 else 70, 0, 0)
            labelView.layoutParams = labelParams
        }
        // getString throws JSONException when "text" is missing.
        val text = textObject.getString("text")
        labelView.text = text
    }
}
