/*
 * Reports whether the dialog's context is in night mode by masking the uiMode bits of its
 * configuration; any other night value gives false.
 */
package com.zoho.desk.ui.datetimepicker.date

import android.content.res.Configuration

internal class DarkModeCheck(
    private val dialog: ZDDatePickerDialog
) : () -> Boolean {
    override fun invoke(): Boolean {
        val darkModeFlag: Int =
            dialog.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return darkModeFlag == Configuration.UI_MODE_NIGHT_YES
    }
}
