package com.zoho.desk.platform.sdk.ui.fragments


/**
 * Navigates back whenever the observed flag changes, whatever its value.
 */
class FragmentDismissOnChange(private val fragment: ZPlatformScreenFragment) :
    Function1<Boolean, Unit> {
    override fun invoke(shouldDismiss: Boolean) {
        // The flag value is ignored, so a false value also navigates back.
        fragment.goBackActivity()
    }
}
