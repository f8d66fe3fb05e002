/*
 * Holds the views of one slider row in a chat message and fills them from the layout's JSON
 * content: min, max, value, step and optional labels. bindLayout does the full setup: theme
 * colours, enabled state from the message highlight, seek bar range and position, and the value
 * bubble's text and horizontal bias. It also attaches a SliderChangeListener that keeps the bubble
 * in step while the user drags. Each bind reports the shown value through SeekBarActions, so the
 * action listener has a value even if the slider is never moved. bindLayoutWithModel is a lighter
 * refresh of enabled state and bubble text.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.PorterDuff
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.SeekBarActions
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

internal class SliderHolder(
    val messageModel: ChatItem,
    view: View,
    val actionListener: ZDChatActionsInterface
) : RecyclerView.ViewHolder(view) {
    /**
     * Set by both bind methods; a value string here overrides the JSON value.
     */
    var chatLayout: ChatLayout? = null

    val minValueView: TextView
    val maxValueView: TextView
    val minLabelView: TextView
    val maxLabelView: TextView
    val headView: TextView
    val seekBar: AppCompatSeekBar

    init {
        minValueView = itemView.findViewById(R.id.min_value)
        maxValueView = itemView.findViewById(R.id.max_value)
        minLabelView = itemView.findViewById(R.id.min_label)
        maxLabelView = itemView.findViewById(R.id.max_label)
        headView = itemView.findViewById(R.id.head)
        seekBar = itemView.findViewById(R.id.seek_bar)
    }

    fun bindLayout(layoutDetail: Layout, chatLayout: ChatLayout) {
        this.chatLayout = chatLayout
        // content must carry integer min, max and value and a string step; getInt and getString
        // throw JSONException when a key is missing.
        val jsonObject = JSONObject(layoutDetail.content)
        val min = jsonObject.getInt("min")
        val max = jsonObject.getInt("max")
        val value = jsonObject.getInt("value")
        val color = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)
        val headFontColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY)
        val themeColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
        val sliderColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
        minValueView.setTextColor(color)
        maxValueView.setTextColor(color)
        minLabelView.setTextColor(color)
        maxLabelView.setTextColor(color)
        headView.setTextColor(headFontColor)
        headView.setBackgroundColor(themeColor)
        seekBar.progressDrawable.setColorFilter(
            sliderColor,
            PorterDuff.Mode.MULTIPLY
        )
        seekBar.thumb.setTint(sliderColor)
        // Only a highlighted message accepts input; any other shows a disabled slider.
        seekBar?.setClickable(messageModel.isHighlighted)
        seekBar?.setEnabled(messageModel.isHighlighted)
        minValueView.text = min.toString()
        maxValueView.text = max.toString()
        // The labels object is keyed by the min and max numbers as strings, such as "0" and "10";
        // both keys must exist or getString throws.
        if (jsonObject.has("labels")) {
            val label = jsonObject.getJSONObject("labels")
            val minLabel = label.getString(min.toString())
            val maxLabel = label.getString(max.toString())
            minLabelView.text = minLabel
            maxLabelView.text = maxLabel
        } else {
            minLabelView.visibility = View.GONE
            maxLabelView.visibility = View.GONE
        }

        val params: ConstraintLayout.LayoutParams =
            headView.layoutParams as ConstraintLayout.LayoutParams
        // default holds an integer value to show; storedText is used instead when a stored
        // half-step value such as "2.5" must be shown exactly as stored.
        var default: Int = -1
        var storedText: String? = null
        val isHalfStep = jsonObject.getString("step").equals("0.5")

        // The listener shares this params object, so its bias changes and the one set below act on
        // the same layout params.
        seekBar.setOnSeekBarChangeListener(SliderChangeListener(isHalfStep, min, this, layoutDetail, params, max, jsonObject))
        // A value already stored on the ChatLayout wins over the JSON default. A non-integer
        // stored value, such as "2.5" from a half step, becomes null here and is read as a
        // float instead.
        val value1 = this.chatLayout?.value?.toIntOrNull()
        val halfValue = this.chatLayout?.value?.toFloatOrNull()
        if (isHalfStep) {
            // Two seek bar positions per unit for half steps
            seekBar.max = (max - min) * 2
            if (value1 != null) {
                // With min 0 and max 10, seek bar max is 20, and a stored "3" gives progress 6.
                seekBar.progress = ((value1 - min) * 2)
                default = value1
            } else if (halfValue != null) {
                // A stored "2.5" with min 0 gives progress 5; the string itself is kept for the
                // bubble, so it is not reformatted.
                seekBar.progress = Math.round((halfValue - min) * 2)
                storedText = this.chatLayout?.value
            } else {
                seekBar.progress = ((value - min) * 2)
                default = value
            }
        } else {
            val step = jsonObject.getString("step")
            val stepInt = when {
                step.equals("2") -> 2
                step.equals("any") -> 1
                else -> step.toIntOrNull() ?: 1
            }
            // Integer division: min 0, max 100 and step "5" give 20 positions. A value of 42 maps
            // to progress 8, while the bubble still shows 42.
            seekBar.max = (max - min).div(stepInt)
            if (value1 != null) {
                seekBar.progress = (value1 - min).div(stepInt)
                default = value1
            } else {
                seekBar.progress = (value - min).div(stepInt)
                default = value
            }
        }
        headView.text = storedText ?: default.toString()
        // Bias is the value's share of the range: value 4 on 0..10 gives 0.4, which places the
        // bubble over the thumb.
        params?.horizontalBias = (((storedText?.toFloatOrNull() ?: default.toFloat()) - min) / ((max - min) * 1.0f))
        // Reports the shown value on every bind, before any touch.
        SeekBarActions.sendSeekBarProgress(actionListener, messageModel, layoutDetail, storedText ?: default.toString())
    }

    /**
     * Refreshes enabled state and bubble text without touching the seek bar's range, progress or
     * listener.
     */
    fun bindLayoutWithModel(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout) {
        this.chatLayout = chatLayout
        seekBar.setClickable(messageModel.isHighlighted)
        seekBar.setEnabled(messageModel.isHighlighted)
        val jsonObject = JSONObject(layoutDetail.content)
        val value = jsonObject.getInt("value")
        var headText = chatLayout?.value
        // An empty stored value falls back to the JSON value, which is then also reported once
        // below.
        if(headText?.isEmpty() == true){
            headText = value.toString()
        }
       headView.setText(headText)
        if (this.chatLayout?.value?.isEmpty() == true) {
            SeekBarActions.sendSeekBarProgress(actionListener, messageModel, layoutDetail, value.toString())
        }

    }
}
