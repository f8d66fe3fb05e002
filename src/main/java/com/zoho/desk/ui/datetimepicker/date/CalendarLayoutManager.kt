/*
 * Scrolls the calendar's list of month views to a given month, either jumping straight there or
 * animating. Both paths look up the adapter position through CalendarAdapter.indexOf and do
 * nothing when it returns -1. The animated path uses an inner scroller that aligns the month's
 * leading edge with the list's start, and can shift further by a day's offset inside that month.
 */
package com.zoho.desk.ui.datetimepicker.date

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import com.zoho.desk.ui.datetimepicker.date.data.YearMonth

internal class CalendarLayoutManager(
    private val calView: CalendarView,
    orientation: Int
) : LinearLayoutManager(calView.context, orientation, false) {

    private fun getCalendarAdapter(): CalendarAdapter {
        // The cast runs on each call, so the view's adapter must be a CalendarAdapter or a
        // ClassCastException is thrown.
        return calView.adapter as CalendarAdapter
    }

    fun scrollToMonth(month: YearMonth) {
        val index = getCalendarAdapter().indexOf(month)
        if (index == -1) return
        scrollToPosition(index)
        // The refresh is posted to the view's message queue rather than run now, so it happens
        // after this call and the jump have returned.
        calView.post { getCalendarAdapter().refresh() }
    }

    fun smoothScrollToMonth(month: YearMonth) {
        val index = getCalendarAdapter().indexOf(month)
        if (index == -1) return
        startSmoothScroll(DateSmoothScroller(index, null))
    }

    // Position of the day's view inside its month view along the scroll axis, including the month margin.
    private fun getMonthOffset(day: CalendarDay, monthView: View): Int {
        // Day views are found by a tag equal to the date's hashCode; when none matches, an offset
        // of 0 leaves the month start aligned.
        val dayView = monthView.findViewWithTag<View>(day.date.hashCode()) ?: return 0
        val rect = Rect()
        dayView.getDrawingRect(rect)
        (monthView as ViewGroup).offsetDescendantRectToMyCoords(dayView, rect)
        return if (calView.isVertical()) rect.top + calView.monthMarginTop
        else rect.left + calView.monthMarginStart
    }

    private fun getViewContext(): Context = calView.context

    private inner class DateSmoothScroller(
        position: Int,
        private val targetDay: CalendarDay?
    ) : LinearSmoothScroller(getViewContext()) {

        init {
            targetPosition = position
        }

        override fun calculateDxToMakeVisible(
            view: View,
            snapPreference: Int
        ): Int {
            val target = super.calculateDxToMakeVisible(view, snapPreference)
            // Subtracting the offset moves the day, not the month start, to the start edge; for
            // example, super giving -200 with a 150 offset yields -350. With no targetDay the
            // super value is kept.
            return (targetDay?.let { target - getMonthOffset(it, view) } ?: target)
        }

        override fun calculateDyToMakeVisible(
            view: View,
            snapPreference: Int
        ): Int {
            val target = super.calculateDyToMakeVisible(view, snapPreference)
            return (targetDay?.let { target - getMonthOffset(it, view) } ?: target)
        }

        /**
         * Snapping to start is what the day offset is measured against, so both axes use it.
         */
        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_START
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }
}
