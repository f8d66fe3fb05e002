package com.zoho.desk.ui.datetimepicker.date

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children

/**
 * Creates and manages a row (linear layout) of days within a month.
 *
 * @param dayHolders The list of [DayHolder] objects responsible for creating and
 * binding individual day views.
 */
class WeekRow(private val dayHolders: MutableList<DayHolder>) {
    private lateinit var container: LinearLayout

    /**
     * Creates the week row view.
     *
     * @param parent The parent LinearLayout this week row will be attached to.
     * @return The root view of the newly created week row.
     */
    fun createWeekRow(parent: LinearLayout): View {
        val orientaion = parent.context.resources.configuration.orientation
        val weekRow =
            LinearLayout(parent.context).apply {
                layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                orientation = LinearLayout.HORIZONTAL
                // One weight unit per holder, so the weights add up to the number of day views.
                weightSum = dayHolders.size.toFloat()
            }
        weekRow.measure(View.MeasureSpec.EXACTLY, 0)
        var actualRowWidth = 0
        dayHolders.forEach { dayHolder ->
            val dayView = dayHolder.createView(weekRow)
            weekRow.addView(dayView)
            dayView.measure(0, 0)
            actualRowWidth += dayView.measuredWidth
        }
        // Width of one day, assuming seven days per row. For example, seven 40px days give 280 / 7
        // = 40.
        val displayRowWidth = actualRowWidth/7
        if(weekRow.measuredWidth != displayRowWidth){
            val diff = displayRowWidth - weekRow.measuredWidth
            weekRow.children.forEachIndexed { index, view -> (view.layoutParams as LinearLayout.LayoutParams).apply{
                if(index != 0){
                    // The difference is split over the six gaps after the first day, with integer
                    // division. A diff of 61 gives each of days two to seven a 10px start margin,
                    // and the remaining 1px is dropped.
                    marginStart = diff/6
                }
            }
                // Outside landscape, the first child of each day view is made square
                if(orientaion != Configuration.ORIENTATION_LANDSCAPE){
                    (view as? ViewGroup)?.children?.firstOrNull()?.apply {
                        // The day view's measured width minus the inner child's own horizontal
                        // padding. A 48px view with 4px padding on each side gives a 40x40 child.
                        val midWidth  =(view.measuredWidth-(this.paddingStart+this.paddingEnd))
                        layoutParams = layoutParams.apply{
                            height = midWidth
                            width = midWidth
                        }
                    }
                }
                // Assigning the same params again makes the view re-apply the changed margin and
                // size.
                view.layoutParams = view.layoutParams
            }
        }
        container = weekRow
        return weekRow
    }

    /**
     * Binds a list of [CalendarDay] objects to the corresponding [DayHolder]s
     * in this row.
     *
     * @param daysOfWeek The list of [CalendarDay] objects for this week.
     */
    fun bindDaysOfWeek(daysOfWeek: List<CalendarDay>) {
        // INVISIBLE keeps the row's space, so an empty week does not change the month's height.
        container.visibility = if (daysOfWeek.isEmpty()) View.INVISIBLE else View.VISIBLE
        // Holders past the end of the list are bound with null.
        dayHolders.forEachIndexed { index, dayHolder -> dayHolder.bind(daysOfWeek.getOrNull(index)) }
    }

    /**
     * Checks if the given [CalendarDay] is already held by any of the [DayHolder]s.
     *
     * @param day The [CalendarDay] to check.
     * @return `true` if the `DayHolder` list accepts the `day`, `false` otherwise.
     */
    fun acceptsDay(day: CalendarDay): Boolean {
        return dayHolders.any { it.accepts(day) }
    }
}
