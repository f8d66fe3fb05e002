/*
 * Contract for a web view component: setting base URL, hint and content (HTML or not), enabling
 * zoom, exposing JavaScript objects and running scripts, with results delivered asynchronously
 * through ValueCallback.
 */
package com.zoho.desk.platform.binder.core.handlers

import android.webkit.ValueCallback

interface ZPlatformOnWebViewHandler {

    fun setBaseURL(baseURL: String)

    fun setHint(hint: String)

    fun setContent(content: String, isHtml: Boolean)

    fun setZoomEnable(enableZoom: Boolean)

    fun addJavascriptInterface(javascriptInterface: Any, name: String)

    /**
     * The callback defaults to null, so a script can be run without reading its result.
     */
    fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>? = null)

    fun getContent(resultCallback: ValueCallback<String>)

    fun getPlainText(resultCallback: ValueCallback<String>)
}
