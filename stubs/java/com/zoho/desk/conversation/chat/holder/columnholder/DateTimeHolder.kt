// Stand-in for the help-desk chat SDK's missing date-and-time field holder (written from ChatAdapter and DateViewHolder).
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.DatePickerActions
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDDateUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import java.util.Calendar
import java.util.Locale

/**
 * Shows one date-and-time field: the date picker, then the time picker; the value is
 * "dd/MM/yyyy HH:mm" and is reported like a picked date.
 */
internal class DateTimeHolder(private var messageModel: ChatItem, itemView: View, private val actionListener: ZDChatActionsInterface) : RecyclerView.ViewHolder(itemView) {

    private val dateText = itemView.findViewById<TextView>(R.id.date)
    private val calendar = Calendar.getInstance()
    private var chatLayout: ChatLayout? = null
    private var layoutDetail: Layout? = null

    fun bindLayout(layoutDetail: Layout, chatLayout: ChatLayout) {
        dateText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        dateText.setOnClickListener { openPickers() }
        bindMessage(messageModel, layoutDetail, chatLayout)
    }

    fun bindMessage(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout) {
        this.messageModel = messageModel
        this.layoutDetail = layoutDetail
        this.chatLayout = chatLayout
        dateText.isEnabled = messageModel.isHighlighted
        dateText.isClickable = messageModel.isHighlighted
        if (chatLayout.value.isEmpty()) {
            val now = ZDDateUtil.getCurrentDate() + " " + String.format(Locale.US, "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
            dateText.text = now
            DatePickerActions.sendDatePicked(actionListener, messageModel, layoutDetail, now)
        } else {
            dateText.text = chatLayout.value
        }
    }

    private fun openPickers() {
        val context = dateText.context
        ZDDateUtil.getDatePickerDialog(context, calendar) { _, year, month, day ->
            calendar.set(year, month, day)
            ZDDateUtil.getTimePickerDialog(context, calendar) { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                val value = String.format(Locale.US, "%02d/%02d/%d %02d:%02d", day, month + 1, year, hour, minute)
                dateText.text = value
                DatePickerActions.sendDatePicked(actionListener, messageModel, layoutDetail!!, value)
            }.show()
        }.show()
    }
}
