package com.zoho.desk.platform.sdk.ui.fragments


/**
 * Clears the pending action, disables the parent screen's back callback and
 * navigates back.
 */
class BackCallbackReset(private val fragment: ZPlatformScreenFragment) : Function0<Unit> {
    override fun invoke() {
        // Cleared first so the pending action cannot run after leaving the screen.
        fragment.pendingAction = null
        (fragment.parentFragment as? ZPlatformScreenFragment)?.backPressedCallback?.isEnabled = false
        // The parent's callback is disabled beforehand so this back step is not intercepted by it.
        fragment.goBackActivity()
    }
}
