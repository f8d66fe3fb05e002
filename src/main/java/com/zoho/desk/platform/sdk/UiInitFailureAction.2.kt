package com.zoho.desk.platform.sdk

/**
 * The failure action for the first build; it throws on the calling thread.
 */
object UiInitFailureAction : () -> Unit {
    override fun invoke() {
        throw Exception("UI Initialization Failed")
    }
}
