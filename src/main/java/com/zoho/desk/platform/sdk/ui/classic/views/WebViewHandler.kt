/*
 * Implements the platform web-view handler on top of an EditorWebView. Hint, content, zoom,
 * base-URL and script calls are forwarded directly. Reads of the content and of the plain text
 * instead run a built JavaScript command in the page and return the result through the caller's
 * ValueCallback.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.webkit.ValueCallback
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnWebViewHandler
import com.zoho.desk.platform.sdk.ui.classic.webview.EditorWebView
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewUtils

internal class WebViewHandler(private val webView: EditorWebView) : ZPlatformOnWebViewHandler {

    override fun setHint(hint: String) {
        webView.setHint(hint)
    }

    override fun setContent(content: String, baseUrlRequired: Boolean) {
        webView.setContent(content, baseUrlRequired)
    }

    override fun getContent(resultCallback: ValueCallback<String>) {
        // Until pageFinished is true, the script is not run and resultCallback is never called. A
        // caller waiting on it gets no answer at all, not even an empty one.
        if (webView.pageFinished) webView.evaluateJavascript(
            WebViewUtils.buildJavascriptCall(
                WebViewJsCommand.GET_CONTENT
            ), resultCallback
        )
    }

    /**
     * This uses the same guard as getContent: no plain text is delivered before the page has
     * finished loading.
     */
    override fun getPlainText(resultCallback: ValueCallback<String>) {
        if (webView.pageFinished)
            webView.evaluateJavascript(
                WebViewUtils.buildJavascriptCall(WebViewJsCommand.GET_PLAIN_TEXT),
                resultCallback
            )
    }

    /**
     * Unlike the two getters, arbitrary scripts are passed through without checking pageFinished.
     */
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        webView.evaluateJavascript(script, callback)
    }

    override fun addJavascriptInterface(javascriptInterface: Any, name: String) {
        webView.addJavascriptInterface(javascriptInterface, name)
    }

    override fun setZoomEnable(enable: Boolean) {
        webView.setZoomEnable(enable)
    }

    override fun setBaseURL(baseURL: String) {
        webView.setBaseUrl(baseURL)
    }
}
