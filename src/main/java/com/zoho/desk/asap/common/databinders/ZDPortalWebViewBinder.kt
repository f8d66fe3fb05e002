/*
 * Connects a platform web view to one piece of portal HTML. It supplies the stylesheet and script
 * tags, sets the text direction, loads the content when the page finishes, and opens tapped links
 * outside the view. initialize must run first: until then the handler is null and every JavaScript
 * call through it does nothing. Request methods store a callback in a field and then run a script,
 * and the page answers through the "ThreadContent" bridge, which calls whichever callback is
 * stored at that moment. The dark theme flag is read again on every check and decides which extra
 * assets load and who reports that the content has loaded.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

import androidx.core.text.TextUtilsCompat

import com.safedk.android.utils.Logger
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.platform.binder.core.ZPlatformWebViewDataBridge
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnWebViewHandler

import org.json.JSONObject

class ZDPortalWebViewBinder(private val context: Context,
                            private var content: String?,
                            private val handleBlockQuote: Boolean = false,
                            private val isEditable: Boolean = false,
                            private val cssLink: String? = null,
                            private val hint: Int? = null,
                            private val onContentChange: (content: String) -> Unit = {},
                            private val onContentLoadedCallback: () -> Unit = {}): ZPlatformWebViewDataBridge {

    // Null until initialize; every later use goes through ?., so calls made earlier are silently
    // dropped.
    private var webViewHandler: ZPlatformOnWebViewHandler? = null
    // Each of these four fields holds a single callback. A second request of the same kind
    // replaces the first one's callback, so the bridge reply reaches only the latest caller.
    private var onContentChangeAfterTagRemoval: (content: String) -> Unit = { _ -> }
    private var plainTextCallback: (content: String, html: String) -> Unit = { _, _ -> }
    private var totalWordCount: (startIndex:Int,endIndex:Int) -> Unit = { _, _ -> }
    private var corrdinates: (top:Int, left:Int, html:String) -> Unit = { _, _, _ -> }

    // Changed to "rtl" only in initialize, and sent to the page by onPageFinished.
    private var direction = "ltr"

    // Set once the page has finished and never reset; getContentAfterTagRemoval checks it.
    private var pageLoaded = false

    private fun isDarkThemeEnhancementAllowed(): Boolean {
        return DeskCommonUtil.getInstance().isDarkTheme
    }

    // The optional custom sheet comes first and the base style last, so under normal CSS cascading
    // the later sheets win over earlier rules of equal specificity.
    override fun getLinkContent(): String {
        var link = ""
        if (cssLink != null) {
            link += "<link type='text/css' rel='stylesheet' href='${cssLink}' />\n"
        }
        if (isDarkThemeEnhancementAllowed()) {
            link += "<link type='text/css' rel='stylesheet' href='file:///android_asset/css/webview_dark_theme.css' />\n"
        }
        link += "<link type='text/css' rel='stylesheet' href='file:///android_asset/css/zdp_webview_style.css' />"
        return link
    }

    // setLayoutDir is defined inline so onPageFinished can call it. The plain-text script is
    // always included, and the block-quote script only when handleBlockQuote is set.
    override fun getScriptContent(): String {
        var script = "<script>\n" +
                "function setLayoutDir(direction){\n" +
                "        rootDiv = document.getElementsByTagName(\"body\")[0];\n" +
                "        rootDiv.style.direction = direction;\n" +
                "        }\n" +
                "</script>\n" +
                "\n<script type='text/javascript' src='file:///android_asset/js/zdp_webview_plaintxt.js'></script>\n"
        if (isDarkThemeEnhancementAllowed()) {
            script += "<script type='text/javascript' src='file:///android_asset/js/webview_dark_theme.js'></script>\n"
        }
        if (handleBlockQuote) {
            script += "<script type='text/javascript' src='file:///android_asset/js/zdp_webview_script.js'></script>"
        }
        return script
    }
    fun getAsPlainText(text: String, onPlainTextFetched: (content: String, html: String) -> Unit) {
        this.plainTextCallback = onPlainTextFetched
        // JSONObject.quote makes a quoted and escaped JavaScript string literal, so quotes or
        // newlines in the text cannot break the script. The result comes back through
        // onPlainTextFetched.
        webViewHandler?.evaluateJavascript("javascript:getPlainText(${JSONObject.quote(text)})")
    }
    fun getContentAfterTagRemoval(onContentChange: (content: String) -> Unit = {}, onNoChange: () -> Unit = {}) {
        // Works only in dark theme after the page has finished. Otherwise onNoChange runs at once
        // and onContentChange is never kept.
        if (isDarkThemeEnhancementAllowed() && pageLoaded) {
            onContentChangeAfterTagRemoval = onContentChange
            webViewHandler?.evaluateJavascript("javascript:removeUnwantedClass()")
        } else {
            onNoChange()
        }
    }
    // enable chooses between adding and removing the highlight. The callback is stored in both
    // cases, and replies arrive through wordCoordinates.
    fun highLightText(contentToHighLight: String,enable:Boolean,callback: (top:Int, left:Int, html:String) -> Unit){
        this.corrdinates = callback
        if (enable) {
            webViewHandler?.evaluateJavascript("javascript:highlight(${JSONObject.quote(contentToHighLight)})")
        } else {
            webViewHandler?.evaluateJavascript("javascript:removeHighLight(${JSONObject.quote(contentToHighLight)})")
        }
    }
    fun highLightWords(contentToHighLight: String,selectedIndex:Int,totalWords: (startIndex:Int,endIndex:Int) -> Unit){
        this.totalWordCount = totalWords
        // selectedIndex is written into the script as a plain number literal. The reply arrives
        // through totalWordCount.
        webViewHandler?.evaluateJavascript("javascript:highlightMatchedWords(${JSONObject.quote(contentToHighLight)},$selectedIndex)")
    }
    override fun initialize(webViewHandler: ZPlatformOnWebViewHandler) {
        this.webViewHandler = webViewHandler

        hint?.let {
            webViewHandler.setHint(DeskCommonUtil.getInstance().getString(context, it))
        }

        // A null locale leaves direction unchanged. Once it is "rtl", a later initialize with an
        // LTR locale keeps "rtl", because the else branch reuses the current value.
        DeskCommonUtil.getInstance().locale?.let { locale ->
            direction = if (TextUtilsCompat.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL) {
                "rtl"
            } else {
                direction
            }
        }

       // Zoom is allowed only when the content is read-only.
       webViewHandler.setZoomEnable(!isEditable)

        // The base URL is the domain, so relative links and resources in the content resolve
        // against it.
        val domain = ZohoDeskAPIImpl.getDomainFromResponse(context)
        webViewHandler.setBaseURL(domain)

        // The name "ThreadContent" is the global object through which page scripts reach the
        // bridge methods.
        webViewHandler.addJavascriptInterface(ThreadContentBridge(), "ThreadContent")
    }

    override fun onContentChanged(content: String) {
        super.onContentChanged(content)

        try {
            // Strip leading blank markup before reporting the content
            var trimmedContent = content.trim()
            // Loops until none of the four prefixes starts the string; each pass removes one
            // prefix and re-trims, so "&nbsp; <div><br></div>text" becomes "text" after two
            // passes. Content with none of them at the start is passed on unchanged after trim.
            while (trimmedContent.indexOf("&nbsp;") == 0 || trimmedContent.indexOf("<div><br></div>") == 0 || trimmedContent.indexOf("<div>&nbsp;") == 0 || trimmedContent.indexOf("</div>") == 0) {
                // The default covers the "<div>&nbsp;" case, which is the only condition of the
                // loop test not checked by the branches below.
                var prefix = "<div>&nbsp;"
                if (trimmedContent.indexOf("&nbsp;") == 0) {
                    prefix = "&nbsp;"
                } else if (trimmedContent.indexOf("<div><br></div>") == 0) {
                    prefix = "<div><br></div>"
                } else if (trimmedContent.indexOf("</div>") == 0) {
                    prefix = "</div>"
                }
                trimmedContent = trimmedContent.replaceFirst(prefix, "").trim()

            }
            onContentChange(trimmedContent)
        } catch (ex: Exception) {
            // If trimming throws, the raw content is passed on without trimming.
            onContentChange(content)
        }
    }

    override fun onContentLoaded() {
        super.onContentLoaded()
        // In dark theme this method does not call onContentLoadedCallback; that call is left to
        // the bridge's onContentLoaded.
        if (isDarkThemeEnhancementAllowed()) {
            webViewHandler?.evaluateJavascript("javascript:enhanceReadabilityForDarkTheme()")
        } else {
            onContentLoadedCallback()
        }
    }

    override fun onPageFinished() {
        super.onPageFinished()

        // Direction is set before the content is loaded. In dark theme the content is hidden
        // before it is inserted.
        pageLoaded = true

        webViewHandler?.evaluateJavascript("javascript:setLayoutDir('$direction')")

        if (isDarkThemeEnhancementAllowed()) {
            webViewHandler?.evaluateJavascript("javascript:hideTheContentUntilLoad()")
        }

        // A null content becomes an empty string on both paths: through quote in the script, and
        // through the elvis operator for setContent.
        if (handleBlockQuote){
            webViewHandler?.evaluateJavascript("javascript:setThreadContent(${JSONObject.quote(content)}, ${isDarkThemeEnhancementAllowed()})")
        } else {
            webViewHandler?.setContent(content ?: "", true)
        }
    }

    // The colour is quoted as a string, and isDark is written in as a true or false literal.
    fun setBackGroundColor(color:String,isDark:Boolean){
        webViewHandler?.evaluateJavascript("javascript:setBackgroundColor(${JSONObject.quote(color)},$isDark)")
    }

    override fun shouldInterceptRequest(request: WebResourceRequest?): WebResourceResponse? {
        return super.shouldInterceptRequest(request)
    }

    override fun shouldOverrideUrlLoading(url: String?): Boolean{
        return super.shouldOverrideUrlLoading(url)
    }

    // Every link is sent to an external viewer, and returning true stops the web view from
    // navigating. NEW_TASK is set because context may not be an Activity. If no app can handle the
    // link, the exception is caught and the decision falls back to the parent.
    override fun shouldOverrideUrlLoading(request: WebResourceRequest?): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW, request?.url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivitySafely(intent)
            return true
        } catch (e: Exception) {
            return super.shouldOverrideUrlLoading(request)
        }
    }

    fun updateContent(updatedContent: String) {
        // Storing the content means a later onPageFinished loads the updated text instead of the
        // original.
        this.content = updatedContent
        webViewHandler?.setContent(updatedContent, true)
    }

    // Android calls @JavascriptInterface methods on a web view background thread, not the main
    // thread, so the stored callbacks run there.
    inner class ThreadContentBridge {
        @JavascriptInterface
        fun onContentChangeAfterTagRemoval(content: String) {
            onContentChangeAfterTagRemoval.invoke(content)
        }

        @JavascriptInterface
        fun onContentLoaded() {
            // Qualified with the outer class because this bridge has its own method named
            // onContentLoaded.
            this@ZDPortalWebViewBinder.onContentLoadedCallback.invoke()
        }

        @JavascriptInterface
        fun onPlainTextFetched(content:String,html: String) {
            plainTextCallback.invoke(content,html)
        }
        @JavascriptInterface
        fun totalWordCount(startIndex:Int,endIndex:Int) {
            totalWordCount.invoke(startIndex,endIndex)
        }
        @JavascriptInterface
        fun wordCoordinates(top:Int, left:Int, html:String) {
            corrdinates.invoke(top,left,html)
        }
    }

    override fun onFocusChange(hasFocus: Boolean) {
        super.onFocusChange(hasFocus)
    }

    companion object {
        // Logs the call, then starts the activity when an intent is given
        @JvmStatic
        fun Context.startActivitySafely(intent: Intent?) {
            // The fixed message is logged on every call, even when intent is null.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            startActivity(intent)
        }
    }
}
