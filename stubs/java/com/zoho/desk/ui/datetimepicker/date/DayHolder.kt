// Stand-in for the help-desk SDK's day cell binder (datetimepicker.date), written from its callers WeekRow and DayViewHolder.
package com.zoho.desk.ui.datetimepicker.date

import android.view.View
import android.widget.LinearLayout
import com.zoho.desk.ui.datetimepicker.DateTimePickerUtils
import java.util.Calendar

/** Makes one day cell from the view config and draws a day in it: selected, today, or plain. */
class DayHolder internal constructor(
    private val config: ViewConfig,
    private val dialog: ZDDatePickerDialog
) {
    private lateinit var viewHolder: DayViewHolder
    private var day: CalendarDay? = null

    fun createView(parent: LinearLayout): View {
        val view = config.dayView!!.invoke(parent)
        viewHolder = DayViewHolder(dialog, view)
        return view
    }

    fun bind(day: CalendarDay?) {
        this.day = day
        val cell = viewHolder.view
        val text = viewHolder.dayView
        if (day == null) {
            cell.visibility = View.INVISIBLE
            return
        }
        cell.visibility = View.VISIBLE
        viewHolder.day = day
        cell.tag = day.date.hashCode()
        text.text = String.format(dialog.locale, "%d", CalendarUtils.getDayOfMonth(day.date))
        text.alpha = if (day.owner == DayOwner.THIS_MONTH) 1f else 0.3f
        val thisMonth = day.owner == DayOwner.THIS_MONTH
        when {
            thisMonth && CalendarUtils.isSameDay(day.date, dialog.selectedDate) -> {
                dialog.currentSelectedDay = day
                text.background = DateTimePickerUtils.createCircleDrawable().apply { setColor(dialog.selectedDateBackgroundColor ?: dialog.accentColor) }
                text.setTextColor(dialog.selectedDateTextColor)
            }
            thisMonth && CalendarUtils.isSameDay(day.date, Calendar.getInstance()) -> {
                text.background = dialog.currentDateBackgroundColor?.let { color -> DateTimePickerUtils.createCircleDrawable().apply { setColor(color) } }
                text.setTextColor(dialog.currentDateTextColor ?: dialog.accentColor)
            }
            else -> {
                text.background = null
                text.setTextColor(dialog.dateTextColor)
            }
        }
    }

    fun accepts(day: CalendarDay): Boolean =
        this.day?.let { it.owner == day.owner && CalendarUtils.isSameDay(it.date, day.date) } ?: false
}
