// Stand-in for the help-desk chat SDK's missing rich-text view (written from LayoutViewFactory and RichTextEditorListener).
package com.zoho.desk.conversation

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * Shows a chat bubble's HTML in a web view, coloured and aligned as its EditorListener says.
 */
class ZDRichTextEditor @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private var listener: ZDEditorUtils.EditorListener? = null
    private var html = ""

    fun setContent(content: String) {
        html = content
        render()
    }

    fun setOnEditListener(editorListener: ZDEditorUtils.EditorListener) {
        listener = editorListener
        render()
    }

    private fun render() {
        val style = listener?.let {
            "body{margin:8px;color:${it.editorTextColor()};background:${it.bubbleBackground()};text-align:${it.bubbleDirection()}}" +
                "a{color:${it.showMoreTextColor()}}"
        } ?: ""
        loadDataWithBaseURL(null, "<html><head><style>$style</style></head><body>$html</body></html>", "text/html", "UTF-8", null)
    }
}
