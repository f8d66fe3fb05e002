package com.zoho.desk.ui.datetimepicker.date

import android.view.View

/**
 * A thin wrapper around a view.
 */
open class ViewWrapper(val view: View)
