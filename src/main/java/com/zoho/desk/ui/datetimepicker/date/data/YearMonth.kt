/*
 * Pairs a year with a Month, orders values by year and then by month index, and gives the month's
 * length using Gregorian leap-year rules.
 */
package com.zoho.desk.ui.datetimepicker.date.data

class YearMonth(val year: Int, val month: Month) : Comparable<YearMonth> {
    /**
     * An index outside 0..11, such as 12, gives Month.UNRECOGNIZED rather than rolling into the
     * next year.
     */
    constructor(
        year: Int,
        monthIndex: Int,
    ) : this(year, Month.fromIndex(monthIndex))

    override fun compareTo(other: YearMonth): Int {
        val yearDiff = year - other.year
        if (yearDiff == 0) {
            return month.index - other.month.index
        } else {
            return yearDiff
        }
    }

    val daysInMonth: Int
        get() {
            val year = year
            // A year is a leap year when it divides by 4, except century years that don't divide
            // by 400: 2000 is a leap year and 1900 is not.
            val isLeapYear =
                year and 3 == 0 && (year % 100 != 0 || year % 400 == 0)
            return when (month) {
                Month.FEB -> if (isLeapYear) 29 else 28
                Month.APR, Month.JUN, Month.SEP, Month.NOV -> 30
                Month.JAN,
                Month.MAR,
                Month.MAY,
                Month.JUL,
                Month.AUG,
                Month.OCT,
                Month.DEC -> 31

                Month.UNRECOGNIZED -> 31
            }
        }

    /**
     * Equality uses the year and the month index, as hashCode does, so it agrees with compareTo
     * returning 0.
     */
    override fun equals(other: Any?): Boolean {
        return year == (other as? YearMonth)?.year && month.index == (other as? YearMonth)?.month?.index
    }

    override fun hashCode(): Int {
        return 31 * year + month.index
    }
}
