/*
 * Robolectric tests of the date and time picker dialogs. Each test shows a dialog, taps its
 * visible texts through the Dialog.tap helper, confirms with OK and checks the values the listener
 * received.
 */
package com.zoho.desk.ui.datetimepicker

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zoho.desk.ui.datetimepicker.date.ZDDatePickerDialog
import com.zoho.desk.ui.datetimepicker.time.TimePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the picker alone, without the game's App
class DateTimePickerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    companion object {
        // Every TextView under the view, depth first.
        private fun texts(view: View): List<TextView> = when (view) {
            is TextView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /** Taps the shown text of the picker (the chat's date fields use it too). */
        @JvmStatic
        @JvmOverloads
        fun Dialog.tap(text: String, filter: (TextView) -> Boolean = { true }) {
            // The first shown TextView with exactly this text that passes the filter. first throws
            // if none matches, which fails the test.
            val view = texts(window!!.decorView).first { it.text.toString() == text && it.isShown && filter(it) }
            // a day's text sits in its cell, which takes the click
            (if (view.id == R.id.z_desk_sdk_dt_picker_day_view) view.parent as View else view).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun pickingADayGivesTheDateToTheListener() {
        var picked: List<Int>? = null
        // The dialog starts on 2024, month 0, day 10; the listener gets year, month and day as
        // given, so the month stays 0.
        val dialog = ZDDatePickerDialog(activity, { _, year, month, day -> picked = listOf(year, month, day) }, 2024, 0, 10)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        // Only a "20" drawn at full opacity is tapped, so a dimmed one with the same text is
        // passed over.
        dialog.tap("20") { it.alpha == 1f }
        dialog.tap(activity.getString(android.R.string.ok))
        assertEquals(listOf(2024, 0, 20), picked)
    }

    @Test
    fun pickingHourMinuteAndPmGivesTheTimeOfDayToTheListener() {
        var picked: List<Int>? = null
        // Starts at 9:15 with false as the last argument. The expected result 15:45 shows that
        // tapping "AM" switches the 9 o'clock start to the afternoon, so the picked hour 3 becomes
        // 15.
        val dialog = TimePickerDialog(activity, { _, hour, minute -> picked = listOf(hour, minute) }, 9, 15, false)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        dialog.tap("3")
        dialog.tap("45")
        dialog.tap("AM")
        dialog.tap(activity.getString(android.R.string.ok))
        assertEquals(listOf(15, 45), picked)
    }
}
