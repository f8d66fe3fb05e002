/*
 * Stateless helpers for the date-time picker. They convert density-independent sizes to pixels,
 * build circle and ripple backgrounds, apply a locale's layout and text direction to views, and
 * order weekday values so the week starts on the locale's first day.
 */
package com.zoho.desk.ui.datetimepicker

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import com.zoho.desk.ui.datetimepicker.date.CalendarUtils
import com.zoho.desk.ui.datetimepicker.date.data.WeekDay
import java.util.Calendar
import java.util.Locale

object DateTimePickerUtils {
    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Float {
        // Scales by the screen density; for example, 16 dp at a density of 2.0 gives 32f.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    @JvmStatic
    fun createCircleDrawable() = GradientDrawable().apply {
        // No fill colour is set here, so callers colour the oval themselves.
        shape = GradientDrawable.OVAL
    }

    @JvmStatic
    fun <T: Number> numberToPx(number: T, context: Context) = dpToPx(number.toFloat(), context) as T

    @JvmStatic
    fun applyRippleBackground(view: View) {
        // The single empty state set matches every view state, so the ripple is always light gray.
        val colorStateList = ColorStateList(arrayOf(intArrayOf()), intArrayOf(Color.LTGRAY))
        // The current background becomes the ripple content, so set the background before calling
        // this.
        val rippleDrawable = RippleDrawable(colorStateList, view.background, null)
        view.background = rippleDrawable
    }

    @JvmStatic
    fun applyLocaleDirection(view: View, locale: Locale) {
        val direction = TextUtils.getLayoutDirectionFromLocale(locale)
        // A right-to-left locale such as Arabic gives RTL for both layout and text. Any unlisted
        // value falls back to LTR text.
        val textDirection = when (direction) {
            View.LAYOUT_DIRECTION_RTL -> View.TEXT_DIRECTION_RTL
            View.LAYOUT_DIRECTION_LTR -> View.TEXT_DIRECTION_LTR
            View.LAYOUT_DIRECTION_INHERIT -> View.TEXT_DIRECTION_INHERIT
            View.LAYOUT_DIRECTION_LOCALE -> View.TEXT_DIRECTION_LOCALE
            else -> View.TEXT_DIRECTION_LTR
        }
        view.layoutDirection = direction
        view.textDirection = textDirection
    }

    @JvmStatic
    fun applyLocaleDirectionToViews(locale: Locale, vararg views: View) {
        views.forEach { view ->
            applyLocaleDirection(view, locale)
        }
    }

    @JvmStatic
    fun getWeekDays(locale: Locale): Array<WeekDay> {
        val firstDayOfWeek = Calendar.getInstance(locale).firstDayOfWeek
        // With first-day index i, the values after i come first and the values up to i follow. For
        // i = 0 the order starts at the second value and ends with the first. Sunday-first locales
        // keep the declared order.
        return WeekDay.values().let { weekDays ->
            if (firstDayOfWeek != Calendar.SUNDAY) weekDays.sliceArray(CalendarUtils.getFirstDayIndex(firstDayOfWeek) + 1 .. weekDays.lastIndex) +
                    weekDays.sliceArray(0 .. CalendarUtils.getFirstDayIndex(firstDayOfWeek)) else weekDays
        }
    }
}
