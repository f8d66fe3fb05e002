// Stands in for the UI platform's missing input helper: a date field that only its picker may change; written from its caller.
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.EditText

/** The field takes no typing or focus, so only the picker dialog changes it; it stays clickable. */
internal fun EditText.disableInteraction() {
    isFocusable = false
    isFocusableInTouchMode = false
    isCursorVisible = false
    isClickable = true
}
