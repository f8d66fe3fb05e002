/*
 * The highlight callback saves the returned HTML as the binder's current tag-removed HTML before
 * scrolling the detail UI to the reported position. The start offset it receives is ignored, and
 * nothing happens when the binder has no web view binder.
 */
package com.zoho.desk.asap.kb.databinders

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler

/**
 * Highlights the given text in the article web view and scrolls to it.
 */
internal class TtsSentenceHighlighter(
    private val binder: ArticleDetailsBinder,
    private val searchText: String,
    private val caseSensitive: Boolean,
    private val uiHandler: ZPlatformOnDetailUIHandler
) {

    fun highlight() {
        binder.articleWebViewBinder?.highLightText(
            searchText,
            caseSensitive,
            HighlightCallback(binder, uiHandler)
        )
    }

    private class HighlightCallback(
        private val binder: ArticleDetailsBinder,
        private val uiHandler: ZPlatformOnDetailUIHandler
    ) : (Int, Int, String) -> Unit {
        override fun invoke(start: Int, scrollPosition: Int, html: String) {
            binder.currentTagRemovedHtml = html
            binder.scroll(uiHandler, scrollPosition)
        }
    }
}
