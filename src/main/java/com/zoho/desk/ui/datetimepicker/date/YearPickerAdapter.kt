/*
 * Lists every year from fromYear to toYear, inclusive, as a centred TextView in a RecyclerView.
 * The row for currentYear is shown bold at 24sp in selectedTextColor, and every other row at 16sp
 * in yearTextColor. A click restyles the old and new rows, stores the new currentYear and passes
 * the position and year to the registered listener.
 */
package com.zoho.desk.ui.datetimepicker.date

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.ui.datetimepicker.DateTimePickerUtils

class YearPickerAdapter(private val fromYear: Int, private val toYear: Int, var currentYear: Int) :
    RecyclerView.Adapter<YearPickerAdapter.YearViewHolder>() {

    /**
     * Both colours start at 0, so set them before rows are bound. They are read each time a row is
     * styled.
     */
    var selectedTextColor: Int = 0
    var yearTextColor: Int = 0

    private var listener: OnYearSelectedListener? = null

    fun setOnYearSelectedListener(listener: OnYearSelectedListener) {
        this.listener = listener
    }

    interface OnYearSelectedListener {
        fun onYearSelected(position: Int, year: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YearViewHolder {
        val view =
            TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                isClickable = true
                isFocusable = true
                // Converts 16 with DateTimePickerUtils.numberToPx and uses the result as both top
                // and bottom padding.
                val numberTo16TextUnitPx =
                    DateTimePickerUtils.numberToPx(16, context).toInt()
                setPadding(0, numberTo16TextUnitPx, 0, numberTo16TextUnitPx)
            }

        return YearViewHolder(view)
    }

    override fun onBindViewHolder(holder: YearViewHolder, position: Int) {
        // Positions count up from fromYear. With fromYear 1990, position 5 is 1995.
        val year = fromYear + position
        if (year == currentYear) {
            holder.showSelected(year)
        } else {
            holder.showUnselected(year)
        }
        // A new listener is set on every bind, so a recycled view always reports the year and
        // position of its latest binding.
        holder.yearText.setOnClickListener {
            notifyItemChanged(currentYear - fromYear) // Unhighlight previous selection
            // Styles the clicked row at once instead of waiting for a rebind.
            holder.showSelected(year)
            currentYear = year
            listener?.onYearSelected(position, year)
        }
    }

    override fun getItemCount(): Int {
        // Both ends are included. 1990 to 2000 gives 11 rows.
        return toYear - fromYear + 1
    }

    inner class YearViewHolder(val yearText: TextView) : RecyclerView.ViewHolder(yearText) {
        fun showSelected(year: Int) {
            yearText.setTextColor(selectedTextColor)
            yearText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            yearText.setTypeface(null, Typeface.BOLD)
            yearText.text = year.toString()
            yearText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        }

        fun showUnselected(year: Int) {
            yearText.setTextColor(yearTextColor)
            yearText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            yearText.setTypeface(null, Typeface.NORMAL)
            yearText.text = year.toString()
            yearText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
    }
}
