package com.zoho.desk.ui.datetimepicker.date

import android.view.View

/**
 * Data class to hold the configuration for day, month header, and month
 * footer views.
 *
 * @property dayView A lambda that takes a View and returns a View for a single
 * day.
 * @property monthHeaderView A lambda that returns a View for the month header.
 * @property monthFooterView A lambda that returns a View for the month footer.
 */
internal data class ViewConfig(
    val dayView: ((View) -> View)?,
    val monthHeaderView: (() -> View)?,
    val monthFooterView: (() -> View)?,
    val monthViewClass: String?
)
