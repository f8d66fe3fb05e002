/*
 * Groups the layout settings for the date picker: layout params for the header and for the body,
 * text alignment and gravity for the year and the date, sizes and margins for the year picker and
 * calendar, and a lambda that is given a ConstraintSet and a View.
 */
package com.zoho.desk.ui.datetimepicker.date

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Each property has a default, so callers set only what differs. The header and body params are
 * WRAP_CONTENT, sizes and margins are 0, yearPickerHeight is MATCH_PARENT and the lambda does
 * nothing. Being a data class, copy() changes one field and keeps the rest.
 */
data class ViewBuilder(
    val headerLayout: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ),
    val datePickerBodyLayoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ),
    val yearTextGravity: Int = 0,
    val yearTextAlignment: Int = View.TEXT_ALIGNMENT_GRAVITY,
    val dateTextAlignment: Int = View.TEXT_ALIGNMENT_GRAVITY,
    val datePickerBodyMinHeight: Int = 0,
    val yearPickerHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    val yearPickerBottomMargin: Int = 0,
    val calendarViewHeight: Int = 0,
    val calendarMarginLeft: Int = 0,
    val calendarMarginRight: Int = 0,
    val calendarMarginTop: Int = 0,
    val calendarMarginBottom: Int = 0,
    val isCalendarCentered: Boolean = false,
    val constraintSetLambda: (ConstraintSet, View) -> Unit = { _, _ -> }
)
