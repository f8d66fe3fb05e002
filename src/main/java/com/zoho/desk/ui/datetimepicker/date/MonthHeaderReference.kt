/*
 * Supplies the dialog's month header layout on demand by calling getMonthHeaderView on each
 * invocation.
 */
package com.zoho.desk.ui.datetimepicker.date

import android.widget.LinearLayout

internal class MonthHeaderReference(
    private val receiver: ZDDatePickerDialog
) : () -> LinearLayout {

    override fun invoke(): LinearLayout = receiver.getMonthHeaderView()

}
