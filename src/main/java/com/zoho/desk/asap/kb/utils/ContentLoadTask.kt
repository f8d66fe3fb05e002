/*
 * Sends the article's plain text to the speech engine and reveals the hidden view, then scrolls to
 * the top of the anchor view only when one exists.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler

class ContentLoadTask(
    private val reader: ArticleSpeechController,
    private val handler: ZPlatformOnDetailUIHandler?,
) {

    suspend fun run() {
        reader.webViewBinder?.getAsPlainText(reader.articleText) { content, _ ->
            reader.speechEngine?.setContentToSpeech(content)
        }
        reader.showHiddenView(handler)

        val anchor = reader.scrollAnchorView ?: return
        handler?.scrollTo(0, 0, true, anchor.key)
    }
}
