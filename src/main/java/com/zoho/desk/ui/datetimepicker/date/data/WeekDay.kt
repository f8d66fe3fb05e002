package com.zoho.desk.ui.datetimepicker.date.data

import java.util.Calendar
import java.util.Locale

/**
 * Values use ISO-8601 day numbers (Monday 1 … Sunday 7), while ordinals start at SUNDAY.
 */
enum class WeekDay(val value: Int) {
    SUNDAY(7),
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6);

    fun toCalendar(locale: Locale): Calendar {
        val calendar: Calendar = Calendar.getInstance(locale)
        // 1 Jan 2023 is a Sunday, so the day of month follows the ordinal
        calendar.set(2023, 0, this.ordinal + 1)
        return calendar
    }
}
