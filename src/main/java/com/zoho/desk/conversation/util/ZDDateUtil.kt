/*
 * Formats the current date and time, rewrites time strings that arrive as text, and builds date,
 * time and alert dialogs styled by the shared theme. The two parsing methods return an empty
 * string instead of throwing when their input is null or does not match the expected pattern.
 */
package com.zoho.desk.conversation.util

import android.app.AlertDialog
import android.content.Context
import android.text.format.DateFormat

import com.zoho.desk.ui.datetimepicker.date.ZDDatePickerDialog
import com.zoho.desk.ui.datetimepicker.time.TimePickerDialog
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZohoGCUtil

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object ZDDateUtil {

    fun getCurrentDate(): String {

        // get today date
        return DateFormat.format("dd/MM/yyyy", Date().time).toString()

    }

    /**
     * Formats the current moment in the device time zone; hh with a gives a 12-hour clock, such as
     * 02:05 PM.
     */
    fun getCurrentTime(): String {
        return DateFormat.format("hh:mm a", Date().time).toString()

    }

    /**
     * Reads a 24-hour HH:mm string and rewrites it as 12-hour time, so 14:05 becomes 02:05 PM in
     * an English locale; null or unparseable input yields an empty string.
     */
    fun convertTimeString(serverDate: String?): String {

        val simpleDateFormat = SimpleDateFormat("HH:mm", getDefaultLocale())

        var date: Date? = null
        try {
            date = if (serverDate != null) simpleDateFormat.parse(serverDate) else null
        } catch (e: ParseException) {

        }

        if (date == null) {
            return ""
        }

        val calendar = Calendar.getInstance()
        calendar.time = date
        return DateFormat.format("hh:mm aa", calendar).toString()

    }

    fun convertMillisToString(milliSeconds: String?, format: String?): String {
        // The input pattern is read as GMT, and DateFormat.format then renders the parsed instant
        // in the device's own time zone, so the shown time is shifted by the local offset.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"))
        var date: Date? = null
        try {
            date = if (milliSeconds != null) inputFormat.parse(milliSeconds) else null
        } catch (e: ParseException) {

        }

        return if (date == null) {
            ""
        } else DateFormat.format(format, date.time).toString()

    }


    /**
     * context must be non-null or the !! throws; Calendar.MONTH is zero-based and is passed
     * through unchanged.
     */
    fun getDatePickerDialog(context: Context?,calendar : Calendar, dateSetListener : ZDDatePickerDialog.DatePickerListener) : ZDDatePickerDialog{

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = ZDDatePickerDialog(
                context!!, dateSetListener,
                year, month, day
        )
        datePickerDialog.setAccentColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))

        return datePickerDialog
    }

    /**
     * Starts from the default builder and swaps in the device-default dark theme only when the
     * current theme is in dark mode.
     */
    fun getAlertDialog(context: Context?) : AlertDialog.Builder{
        var builder = AlertDialog.Builder(context)
        if (ZohoGCUtil.getCurrentThemeBuilder().isDarkMode) {
            builder = AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
        }

        return builder
    }


    /**
     * The hour is read as HOUR_OF_DAY, from 0 to 23; context must be non-null or the !! throws.
     */
    fun getTimePickerDialog(context: Context?,calendar : Calendar, timeSetListener : TimePickerDialog.OnTimeSetListener) : TimePickerDialog{
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val timePickerDialog = TimePickerDialog(context!!,timeSetListener, hour, minute, false)

        timePickerDialog.setAccentColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        return timePickerDialog
    }

    fun getDefaultLocale() : Locale{
        return Locale.getDefault()
    }

}
