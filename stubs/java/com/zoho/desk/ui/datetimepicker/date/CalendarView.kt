// Stand-in for the help-desk SDK's month-paged calendar (datetimepicker.date), written from its callers in this package.
package com.zoho.desk.ui.datetimepicker.date

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.ui.datetimepicker.date.data.YearMonth
import java.util.Calendar

/** Pages through the months, one month page (header and six week rows) at a time. */
internal class CalendarView(context: Context, private val dialog: ZDDatePickerDialog) : RecyclerView(context) {
    var monthMarginTop = 0
    var monthMarginStart = 0

    init {
        itemAnimator = null
        adapter = CalendarAdapter(dialog, ViewConfig(DayCellFactory(this, dialog), MonthHeaderReference(dialog), null, null))
        layoutManager = CalendarLayoutManager(this, HORIZONTAL)
        PagerSnapHelper().attachToRecyclerView(this)
    }

    fun isVertical() = (layoutManager as CalendarLayoutManager).orientation == VERTICAL

    fun notifyDayChanged(day: CalendarDay) {
        val index = (adapter as CalendarAdapter).indexOf(YearMonth(day.date.get(Calendar.YEAR), day.date.get(Calendar.MONTH)))
        if (index != -1) adapter?.notifyItemChanged(index)
    }
}

/** Months from FIRST_YEAR to LAST_YEAR; each page is built from the view config. */
internal class CalendarAdapter(
    private val dialog: ZDDatePickerDialog,
    private val config: ViewConfig
) : RecyclerView.Adapter<CalendarAdapter.MonthViewHolder>() {

    class MonthViewHolder(view: View, val header: MonthHeaderContainer?, val weekRows: List<WeekRow>) : RecyclerView.ViewHolder(view)

    fun indexOf(month: YearMonth): Int {
        val index = (month.year - ZDDatePickerDialog.FIRST_YEAR) * 12 + month.month.index
        return if (month.month.index < 0 || index < 0 || index >= itemCount) -1 else index
    }

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount() = (ZDDatePickerDialog.LAST_YEAR - ZDDatePickerDialog.FIRST_YEAR + 1) * 12

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val page = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(parent.width.takeIf { it > 0 } ?: ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val header = config.monthHeaderView?.invoke()?.let { headerView ->
            page.addView(headerView)
            MonthHeaderContainer(headerView, (headerView as ViewGroup).getChildAt(0) as android.widget.TextView)
        }
        val weekRows = List(6) {
            WeekRow(MutableList(7) { DayHolder(config, dialog) }).also { page.addView(it.createWeekRow(page)) }
        }
        config.monthFooterView?.invoke()?.let { page.addView(it) }
        return MonthViewHolder(page, header, weekRows)
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        val first = Calendar.getInstance(dialog.locale).apply {
            clear()
            set(ZDDatePickerDialog.FIRST_YEAR + position / 12, position % 12, 1)
        }
        holder.header?.monthName?.text = String.format(dialog.locale, "%tB %tY", first, first)
        val lead = (first.get(Calendar.DAY_OF_WEEK) - first.firstDayOfWeek + 7) % 7
        val day = (first.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -lead) }
        holder.weekRows.forEach { row ->
            row.bindDaysOfWeek(List(7) {
                val date = day.clone() as Calendar
                day.add(Calendar.DAY_OF_MONTH, 1)
                val owner = when {
                    date.before(first) -> DayOwner.PREVIOUS_MONTH
                    date.get(Calendar.MONTH) != first.get(Calendar.MONTH) -> DayOwner.NEXT_MONTH
                    else -> DayOwner.THIS_MONTH
                }
                CalendarDay(date, owner)
            })
        }
    }
}
