// Stand-in for the help-desk platform's alert dialog item keys (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.binder.core.uiConstants

/** Item keys of the native alert dialog; a binder fills them and hears the button taps by the same keys. */
enum class ZPlatformAlertDialog(val key: String) {
    TITLE("zpAlertTitle"),
    MESSAGE("zpAlertMessage"),
    POSITIVE_BUTTON("zpAlertPositiveButton"),
    NEUTRAL_BUTTON("zpAlertNeutralButton"),
    NEGATIVE_BUTTON("zpAlertNegativeButton"),
    DIALOG_CANCELLED("zpAlertCancelled")
}
