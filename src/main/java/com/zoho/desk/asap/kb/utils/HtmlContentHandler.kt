/*
 * Stores the string argument as the reader's speechRateKey and, when the handler is non-null,
 * scrolls to the given offset; the first Int is ignored.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler

class HtmlContentHandler(
    private val reader: ArticleSpeechController,
    private val handler: ZPlatformOnDetailUIHandler?,
) : (Int, Int, String) -> Unit {

    override fun invoke(ignored: Int, offset: Int, html: String) {
        reader.speechRateKey = html
        handler?.let { reader.scrollToOffset(it, offset) }
    }
}
