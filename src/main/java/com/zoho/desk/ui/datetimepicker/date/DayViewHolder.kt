/*
 * Holds one day cell and turns a click on it into a selection in the dialog. Clicks on days not
 * owned by THIS_MONTH are ignored. Otherwise the dialog's values and selected date are updated,
 * the previously selected day is redrawn if it differs, and the new day is redrawn.
 */
package com.zoho.desk.ui.datetimepicker.date

import android.view.View
import android.widget.TextView
import com.zoho.desk.ui.datetimepicker.R

internal class DayViewHolder constructor(
    private val dialog: ZDDatePickerDialog,
    view: View
) : ViewWrapper(view) {

    val dayView: TextView = view.findViewById(R.id.z_desk_sdk_dt_picker_day_view)

    /**
     * Must be set before the cell can be clicked; a click while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var day: CalendarDay

    init {
        view.setOnClickListener {
            selectDay()
        }
    }

    private fun selectDay() {
        if (day.owner == DayOwner.THIS_MONTH) {
            dialog.setValues(day)
            if (!CalendarUtils.isSameDay(dialog.selectedDate, day.date))
                dialog.selectedDate = day.date
            dialog.currentSelectedDay?.let {
                // Only day of month and month are compared, not year; when both match, the old day
                // is not redrawn here.
                if (
                    CalendarUtils.getDayOfMonth(it.date) != CalendarUtils.getDayOfMonth(dialog.selectedDate)
                    || CalendarUtils.getMonthOfYear(it.date) != CalendarUtils.getMonthOfYear(dialog.selectedDate)
                ) {
                    dialog.calendarView.notifyDayChanged(it)
                }
            }
            dialog.currentSelectedDay = day
            dialog.calendarView.notifyDayChanged(day)
        }
    }

}
