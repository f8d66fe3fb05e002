/*
 * Turns the user's drags on the slider into a displayed value, a progress action sent through
 * SeekBarActions and a new horizontal bias for the value bubble above the thumb. SliderHolder
 * creates one per bind. It passes in the min, max, step JSON and layout params it used to set up
 * the seek bar, so positions here map back to values the same way.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.desk.conversation.chat.util.SeekBarActions
import com.zoho.desk.conversation.pojo.Layout
import org.json.JSONObject

internal class SliderChangeListener(val half: Boolean,val min: Int,val holder : SliderHolder,val layoutDetail: Layout, val params: ConstraintLayout.LayoutParams,val max: Int,val jsonObject: JSONObject) : SeekBar.OnSeekBarChangeListener{
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress set in code during bind is ignored; only drags update the bubble and send a
        // value.
        if (fromUser) {
            if (half) {
                // Each position is half a unit: with min 0 and max 10, progress 5 gives "2.5" and
                // bias 2.5 / 10 = 0.25. Whole values print as floats, such as "3.0".
                val valueText = (min + progress * 0.5f).toString()
                holder.headView.text = valueText
                SeekBarActions.sendSeekBarProgress(holder.actionListener, holder.messageModel, layoutDetail, valueText)
                params.horizontalBias = (((progress * 0.5f) / (max - min) * 1.0f))
            } else {
                val step = jsonObject.getString("step")
                val stepInt = when {
                    step.equals("2") -> 2
                    step.equals("any") -> 1
                    else -> step.toIntOrNull() ?: 1
                }
                // Progress counts steps: with step "5", min 0 and max 100, progress 3 gives "15"
                // and bias 15 / 100 = 0.15.
                val valueText = (min + (progress * stepInt)).toString()
                holder.headView.text = valueText
                SeekBarActions.sendSeekBarProgress(holder.actionListener, holder.messageModel, layoutDetail, valueText)
                params.horizontalBias = ((progress * stepInt) / ((max - min) * 1.0f))
            }
            holder.headView.setLayoutParams(params)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
