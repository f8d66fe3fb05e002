package com.zoho.desk.asap.kb.databinders

// Callback that intentionally does nothing.
class AttachmentItemMapper() : () -> Unit {


    /**
     * Invoking has no effect, so calling it any number of times is harmless.
     */
    override fun invoke() {

    }
}
