// Stand-in for the help-desk SDK's calendar day types (datetimepicker.date), written from their callers in this package.
package com.zoho.desk.ui.datetimepicker.date

import java.util.Calendar

/** Which month of a month page a shown day belongs to. */
enum class DayOwner { PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH }

/** One cell of a month page: the day (at midnight) and the month it belongs to. */
class CalendarDay(val date: Calendar, val owner: DayOwner)

object CalendarUtils {
    /**
     * Index in the WeekDay enum (SUNDAY first) of the day before the locale's first day of week:
     * Calendar.MONDAY gives 0, so the rotated week starts at MONDAY.
     */
    @JvmStatic
    fun getFirstDayIndex(firstDayOfWeek: Int): Int = firstDayOfWeek - 2

    @JvmStatic
    fun isSameDay(first: Calendar?, second: Calendar?): Boolean =
        first != null && second != null && first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)

    @JvmStatic
    fun getDayOfMonth(date: Calendar): Int = date.get(Calendar.DAY_OF_MONTH)

    @JvmStatic
    fun getMonthOfYear(date: Calendar): Int = date.get(Calendar.MONTH)
}
