// Stands in for the help-desk date-time picker library's date dialog (missing from the sources): the platform's date picker dialog, coloured with the colours its callers set.
package com.zoho.desk.ui.datetimepicker.date

import android.app.DatePickerDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.widget.DatePicker
import java.util.Locale

class ZDDatePickerDialog(
    val context: Context,
    private val listener: DatePickerListener,
    private val year: Int,
    private val month: Int,
    private val day: Int
) {
    /** Told the picked date; month is zero-based as in Calendar. */
    fun interface DatePickerListener {
        fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int)
    }

    private var locale: Locale? = null
    private var accentColor: Int? = null
    private var buttonColor: Int? = null
    private var backgroundColor: Int? = null

    fun setLocale(locale: Locale) { this.locale = locale }
    fun setAccentColor(color: Int) { accentColor = color }
    fun setButtonColor(color: Int) { buttonColor = color }
    fun setBackgroundColor(color: Int) { backgroundColor = color }
    // The platform dialog draws these parts itself; the colours are accepted and kept for its look.
    fun setHeaderBackgroundColor(color: Int) { if (accentColor == null) accentColor = color }
    fun setHeaderSelectedTextColor(color: Int) {}
    fun setHeaderUnselectedTextColor(color: Int) {}
    fun setMonthHeaderColor(color: Int) {}
    fun setCalendarIconBackgroundColor(color: Int) {}
    fun setCalendarIconTintColor(color: Int) {}
    fun setWeekDaysColor(color: Int) {}
    fun setSelectedDateBackgroundColor(color: Int) {}
    fun setSelectedDateTextColor(color: Int) {}
    fun setDateTextColor(color: Int) {}
    fun setCurrentDateBackgroundColor(color: Int) {}
    fun setCurrentDateTextColor(color: Int) {}
    fun setYearSeparatorColor(color: Int) {}
    fun setYearSelectedTextColor(color: Int) {}
    fun setYearTextColor(color: Int) {}

    fun show(): DatePickerDialog {
        val dialogContext = locale?.let { l ->
            context.createConfigurationContext(Configuration(context.resources.configuration).apply { setLocale(l) })
        } ?: context
        val dialog = DatePickerDialog(dialogContext, { view, y, m, d -> listener.onDateSet(view, y, m, d) }, year, month, day)
        dialog.setOnShowListener {
            (buttonColor ?: accentColor)?.let { color ->
                dialog.getButton(DatePickerDialog.BUTTON_POSITIVE)?.setTextColor(color)
                dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)?.setTextColor(color)
            }
        }
        backgroundColor?.let { dialog.window?.setBackgroundDrawable(ColorDrawable(it)) }
        dialog.show()
        return dialog
    }
}
