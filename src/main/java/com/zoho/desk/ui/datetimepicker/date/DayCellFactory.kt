/*
 * Builds one day cell for the calendar: a FrameLayout holding a centred TextView that carries the
 * id DayViewHolder looks up. The cell and its text view share one square size: 30 in landscape, 48
 * otherwise, converted by numberToPx and chosen by the dialog's orientation.
 */
package com.zoho.desk.ui.datetimepicker.date

import android.content.res.Configuration
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zoho.desk.ui.datetimepicker.R
import com.zoho.desk.ui.datetimepicker.DateTimePickerUtils.numberToPx

internal class DayCellFactory(
    private val calendarView: CalendarView,
    private val dialog: ZDDatePickerDialog
) : (View) -> FrameLayout {
    override fun invoke(it: View): FrameLayout {
        val cell = calendarView.context.let { FrameLayout(it) }
        val cellValue = if (dialog.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            numberToPx(30, cell.context).toInt()
        } else {
            numberToPx(48, cell.context).toInt()
        }
        // Weight 1 lets cells in a horizontal LinearLayout row share spare width, with the square
        // size as their base.
        cell.layoutParams = LinearLayout.LayoutParams(cellValue, cellValue, 1f)

        val dayView = TextView(calendarView.context).apply {
            // DayViewHolder finds the text view by this id, so the two must match.
            id = R.id.z_desk_sdk_dt_picker_day_view
            val dayPadding = numberToPx(6, context).toInt()
            setPadding(dayPadding, dayPadding, dayPadding, dayPadding)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            gravity = Gravity.CENTER
            val dayValue = if (dialog.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numberToPx(30, context).toInt()
            } else {
                numberToPx(48, context).toInt()
            }
            // The text view is as large as its cell and centred in it, so the 6-unit padding sits
            // inside the square.
            layoutParams = FrameLayout.LayoutParams(dayValue, dayValue).apply { gravity = Gravity.CENTER }
            textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
        cell.addView(dayView)
        return cell
    }

}
