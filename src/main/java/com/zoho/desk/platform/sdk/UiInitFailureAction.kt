package com.zoho.desk.platform.sdk

/**
 * The failure action for the first build; it throws on the calling thread.
 */
object UiInitFailureAction : () -> Unit {
    override fun invoke() {
        // Always throws, so the first build never goes on without a UI definition.
        throw Exception("UI Initialization Failed")
    }
}
