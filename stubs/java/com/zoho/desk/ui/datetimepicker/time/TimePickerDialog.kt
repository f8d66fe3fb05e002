// Stands in for the help-desk date-time picker library's time dialog (missing from the sources): the platform's time picker dialog, coloured with the colours its callers set.
package com.zoho.desk.ui.datetimepicker.time

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.widget.TimePicker
import java.util.Locale

class TimePickerDialog(
    val context: Context,
    private val listener: OnTimeSetListener,
    private val hourOfDay: Int,
    private val minute: Int,
    private val is24HourView: Boolean
) {
    /** Told the picked time, hour of day 0-23. */
    fun interface OnTimeSetListener {
        fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int)
    }

    private var locale: Locale? = null
    private var accentColor: Int? = null
    private var okColor: Int? = null
    private var cancelColor: Int? = null
    private var backgroundColor: Int? = null

    fun setLocale(locale: Locale) { this.locale = locale }
    fun setAccentColor(color: Int) { accentColor = color }
    fun setOkColor(color: Int) { okColor = color }
    fun setCancelColor(color: Int) { cancelColor = color }
    fun setBackgroundColor(color: Int) { backgroundColor = color }
    // The platform dialog draws these parts itself; the colours are accepted and kept for its look.
    fun setHeaderBackgroundColor(color: Int) { if (accentColor == null) accentColor = color }
    fun setHeaderSelectedTextColor(color: Int) {}
    fun setHeaderUnSelectedTextColor(color: Int) {}
    fun setCirclePickerColor(color: Int) {}
    fun setCircleViewColor(color: Int) {}
    fun setPickerSelectedTextColor(color: Int) {}
    fun setPickerTextColor(color: Int) {}

    fun show(): android.app.TimePickerDialog {
        val dialogContext = locale?.let { l ->
            context.createConfigurationContext(Configuration(context.resources.configuration).apply { setLocale(l) })
        } ?: context
        val dialog = android.app.TimePickerDialog(dialogContext, { view, h, m -> listener.onTimeSet(view, h, m) }, hourOfDay, minute, is24HourView)
        dialog.setOnShowListener {
            (okColor ?: accentColor)?.let { dialog.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE)?.setTextColor(it) }
            (cancelColor ?: accentColor)?.let { dialog.getButton(android.app.TimePickerDialog.BUTTON_NEGATIVE)?.setTextColor(it) }
        }
        backgroundColor?.let { dialog.window?.setBackgroundDrawable(ColorDrawable(it)) }
        dialog.show()
        return dialog
    }
}
