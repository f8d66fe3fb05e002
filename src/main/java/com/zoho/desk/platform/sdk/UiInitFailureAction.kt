package com.zoho.desk.platform.sdk

object UiInitFailureAction : () -> Any {
    override fun invoke(): Any {
        // Always throws, so no Any value is ever returned.
        throw Exception("UI Initialization Failed")
    }
}
