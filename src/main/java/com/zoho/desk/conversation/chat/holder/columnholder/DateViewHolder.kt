/*
 * Shows a date field in a chat form and sends the chosen date as the answer. bindLayout must run
 * first: it applies theme colors, attaches the date picker to the text view and fills in the
 * value. bindData only swaps the message and layout and refreshes the text, so it relies on the
 * click listener that bindLayout attached. The picker listener, bindDateText and openDatePicker
 * all share one Calendar, so the dialog opens at whichever date was stored or picked last. Every
 * date is passed around as a dd/MM/yyyy string.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import android.widget.TextView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.DatePickerActions
import com.zoho.desk.conversation.chat.util.DrawableStyles
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDDateUtil
import com.zoho.desk.ui.datetimepicker.date.ZDDatePickerDialog
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale

/**
 * messageModel is a var so that bindData can replace it, and onDateSet reads the replacement when
 * a date is picked.
 */
internal class DateViewHolder(private var messageModel: ChatItem, itemView: View, private val actionListener: ZDChatActionsInterface) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    private val dateText = itemView.findViewById<TextView>(R.id.date)
    private var chatLayout: ChatLayout? = null
    private var layoutDetail: Layout? = null

    /**
     * Starts at the current time, is set from a stored value in bindDateText and is updated by
     * each pick. openDatePicker passes it to the dialog as the date to start from.
     */
    private val calendar = Calendar.getInstance()


    /**
     * Shows the picked date and reports it through the action listener.
     * @param buttonString - picked date as dd/MM/yyyy.
     */
    private fun onDateSet(layoutDetail: Layout, buttonString: String) {
        dateText.text = buttonString
        DatePickerActions.sendDatePicked(actionListener, messageModel, layoutDetail, buttonString)
    }

    /**
     * The field can only be tapped while the message is highlighted. chatLayout must already be
     * set, because it is read with !!.
     */
    private fun bindDateText(messageModel: ChatItem, layoutDetail: Layout) {
        val isActionEnabled = messageModel.isHighlighted
        dateText.isEnabled = isActionEnabled
        dateText.isClickable = isActionEnabled
        // With no stored value, today's date is shown and reported at once, so every bind with an
        // empty value sends a default answer through the listener.
        if (chatLayout!!.value.isEmpty()) {
            val buttonString = ZDDateUtil.getCurrentDate()
            dateText.text = buttonString
            DatePickerActions.sendDatePicked(actionListener, messageModel, layoutDetail, buttonString)
        } else {
            dateText.text = chatLayout!!.value
            // The value is split as day/month/year. A month part of 3 sets Calendar month 2,
            // because Calendar months start at 0. A value without two slashes throws when the
            // parts are indexed.
            val split = chatLayout!!.value.split("/")

            calendar.set(split[2].toInt(), split[1].toInt() - 1, split[0].toInt())
        }

    }

    /**
     * Sets the shared fields before setupDatePicker and bindDateText, because both read them with
     * !!.
     */
    fun bindLayout(layoutDetail: Layout, chatLayout: ChatLayout) {
        this.chatLayout = chatLayout
        this.layoutDetail = layoutDetail

        val jsonObject = JSONObject(layoutDetail.content)

        dateText.setTextColor(ZDThemeUtil.getColor(TEXT_COLOR_PRIMARY))


        val borderColor = ZDThemeUtil.getColor(WINDOW_BACKGROUND)
        val bgColor = ZDThemeUtil.getColor(WINDOW_BACKGROUND)
        val borderColorSelected = ZDThemeUtil.getColor(COLOR_ACCENT)
        DrawableStyles.createStrokeSelectorBackground(borderColor, bgColor, borderColorSelected, dateText)
        // The listener captures the layoutDetail passed here, so a later bindData does not change
        // the layout that picks are reported against.
        setupDatePicker(this.layoutDetail!!)
        bindDateText(this.messageModel, this.layoutDetail!!)
    }

    /**
     * Does not attach a new click listener.
     */
    fun bindData(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout) {
        this.messageModel = messageModel
        this.chatLayout = chatLayout
        this.layoutDetail = layoutDetail
        bindDateText(messageModel, layoutDetail)
    }

    private fun openDatePicker(dateSetListener: ZDDatePickerDialog.DatePickerListener) {
        ZDDateUtil.getDatePickerDialog(dateText.context, calendar, dateSetListener).show()

    }

    private fun setupDatePicker(layoutDetail: Layout) {
        // The picker gives a zero-based month, which is stored in the Calendar as is and shifted
        // by one only in the text.
        val onDateSetListener = ZDDatePickerDialog.DatePickerListener { _, year, month, dayOfMonth ->
            calendar.set(year, month, dayOfMonth)
            // append "0" for date if date is less than 10 and for month if month is less than 9
            val m = String.format(Locale.US, "%02d", month + 1)
            val day = String.format(Locale.US, "%02d", dayOfMonth)
            // For year Y, month 2 and day 5 this builds "05/03/Y", the same format that
            // bindDateText parses back.
            val response = String.format(Locale.US, "%1\$s/%2\$s/%3\$s", day, m, year)
            onDateSet(layoutDetail, response)
        }
        dateText.setOnClickListener { openDatePicker(onDateSetListener) }
    }

}
