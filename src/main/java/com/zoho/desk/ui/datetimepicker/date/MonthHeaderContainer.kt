/*
 * Pairs a month header's root view with the text view that shows the month name.
 */
package com.zoho.desk.ui.datetimepicker.date

import android.view.View
import android.widget.TextView

internal data class MonthHeaderContainer(
    private val parentView: View,
    val monthName: TextView
) : ViewWrapper(parentView)
