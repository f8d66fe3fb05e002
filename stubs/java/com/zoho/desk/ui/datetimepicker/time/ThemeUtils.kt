// Stand-in for the help-desk SDK's time picker theme helper (datetimepicker.time), written from its caller CircleView.
package com.zoho.desk.ui.datetimepicker.time

import android.content.Context
import android.content.res.Configuration

object ThemeUtils {
    @JvmStatic
    fun isDarkTheme(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
