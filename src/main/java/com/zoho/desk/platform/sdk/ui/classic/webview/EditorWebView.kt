/*
 * Hosts an HTML editor in a WebView: loadEditorHtml loads a page built from bundled asset scripts
 * and styles. Each setter either sends a JavaScript command to the page or, before the page has
 * finished loading, buffers its value in editorState. When EditorWebViewClient sees the page
 * finish, it sets onPageFinished and replays the buffered values through the same setters, then
 * sends the text direction and notifies the WebViewCallback. Page scripts call back through
 * JsBridge, which switches to the main thread to forward content changes and to keep the caret
 * visible by scrolling the nearest NestedScrollView ancestor. While not editable, touch handling
 * decides whether a parent may take horizontal drags, and vertical scrolling is pinned to the top.
 */
package com.zoho.desk.platform.sdk.ui.classic.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.text.TextUtilsCompat
import androidx.core.widget.NestedScrollView

import com.zoho.desk.platform.sdk.data.AppDataStore
import com.zoho.desk.platform.sdk.data.StringBuilderHelper
import com.zoho.desk.platform.sdk.ui.classic.webview.listener.WebViewCallback
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand.APPEND_BASE_NODE
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand.SET_BACKGROUND_COLOR
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand.SET_COLOR
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand.SET_CONTENT
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand.SET_DIRECTION
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand.SET_EDITABLE
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand.SET_FONT_SIZE
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand.SET_HINT
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand.SET_LINE_HEIGHT
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewOptions
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewUtils
import com.zoho.desk.platform.sdk.ui.util.runDelayedInBackground
import com.zoho.desk.platform.sdk.ui.util.toPixels

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class EditorWebView constructor(context: Context) : WebView(context) {

    /**
     * Receives page lifecycle, request interception and URL events; while it is null, requests and
     * URL loads get the default WebView handling.
     */
    internal var webViewListener: WebViewCallback? = null

    /**
     * True only between onPageFinished and the next onPageStarted or loadEditorHtml; every setter
     * checks it to choose between running JavaScript now and buffering in editorState.
     */
    internal var onPageFinished: Boolean = false
    // Callers read the flag under these names.
    internal val pageFinished get() = onPageFinished
    internal val isPageFinished get() = onPageFinished

    /**
     * Computed once from the locale in configureSettings and sent to the page with SET_DIRECTION
     * after each load.
     */
    private var direction: String = "ltr"

    init {
        configureSettings()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // When not editable, vertical scrolling is undone by forcing y back to 0 while the
        // horizontal position l is kept, so the content only pans sideways.
        if (!editorState.editable) {
            scrollTo(l, 0)
            requestLayout()
        }
    }

    /**
     * Position of the last ACTION_DOWN; it is not updated during moves, so each move's direction
     * is measured from where the touch started.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Holds values set before the page loaded, for replay in onPageFinished; some fields carry
     * another setter's value, for example textSize holds the color from setBgColor and is passed
     * back to setBgColor. editable is also read directly by the touch and scroll handlers, and rtl
     * by startActionMode.
     */
    private var editorState = WebViewOptions()

    override fun onTouchEvent(event: MotionEvent): Boolean {

        val action = event.actionMasked

        // In edit mode the WebView's own handling is used unchanged and parents keep their normal
        // interception.
        if (editorState.editable) {
            return super.onTouchEvent(event)
        }

        // Two or more pointers are treated as a pinch, so parents are blocked from taking the
        // gesture.
        if (event.pointerCount >= 2) {
            requestDisallowInterceptTouchEvent(true)
            return super.onTouchEvent(event)
        }

        when (action) {

            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                // Claims the gesture at first; the move branch may hand it back to a parent.
                requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {

                val curX = event.x
                val curY = event.y
                val dx = lastTouchX - curX
                val dy = lastTouchY - curY

                val absDx = if (dx < 0) dx * -1 else dx
                val absDy = if (dy < 0) dy * -1 else dy

                // Only mostly horizontal drags can keep the gesture; a mostly vertical drag is
                // released to the parent scroller.
                if (absDx >= absDy) {
                    val webViewScrollPosition = computeHorizontalScrollOffset()
                    // documentWidth is the largest horizontal scroll offset; for range 1000 and
                    // extent 400 it is 600, and 0 means the page fits and there is nothing to pan.
                    val documentWidth = computeHorizontalScrollRange() -
                            computeHorizontalScrollExtent()

                    if (documentWidth != 0) {
                        // The WebView keeps the drag when it can still move the way the finger
                        // goes: at offset 0 with the finger moving left, above 598 in the example
                        // with the finger moving right, or anywhere in 1..598. Otherwise the
                        // parent may intercept.
                        val scrolledToStart = webViewScrollPosition == 0 &&
                                lastTouchX > event.x
                        val scrolledToEnd = webViewScrollPosition > documentWidth - 2 &&
                                lastTouchX < event.x
                        val scrolledInWebView = webViewScrollPosition in 1..<documentWidth - 1

                        if (scrolledToStart || scrolledToEnd || scrolledInWebView) {
                            requestDisallowInterceptTouchEvent(true)
                        } else {
                            requestDisallowInterceptTouchEvent(false)
                        }
                    } else {
                        requestDisallowInterceptTouchEvent(false)
                    }
                } else {
                    requestDisallowInterceptTouchEvent(false)
                }

            }

        }

        return super.onTouchEvent(event)

    }

    /**
     * The URL is JSON-quoted so it arrives as a JavaScript string literal; before load it is kept
     * in editorState.title and re-sent by onPageFinished.
     */
    fun setBaseUrl(url: String) {
        if (onPageFinished) {
            evaluateJavascript(
                WebViewUtils.buildJavascriptCall(
                    APPEND_BASE_NODE,
                    JSONObject.quote(
                        url
                    )
                ), null
            )
        } else {
            editorState.title = url
        }
    }

    /**
     * Before load the color is buffered in editorState.textSize, which onPageFinished passes back
     * here; the native view background is set in both cases.
     */
    fun setBgColor(color: Int) {
        if (onPageFinished) {
            evaluateJavascript(
                WebViewUtils.buildJavascriptCall(
                    SET_BACKGROUND_COLOR,
                    JSONObject.quote(WebViewUtils.toHexColor(color))
                ), null
            )
        } else {
            editorState.textSize = color
        }
        setBackgroundColor(color)
    }

    /**
     * Stored in editorState.rtl, which startActionMode reads when the next action mode starts; the
     * page is not involved.
     */
    fun setClipboardDisabled(disabled: Boolean) {
        editorState.rtl = disabled
    }

    fun setHint(hint: String) {
        if (onPageFinished) {
            evaluateJavascript(WebViewUtils.buildJavascriptCall(SET_HINT, JSONObject.quote(hint)), null)
        } else {
            editorState.hint = hint
        }
    }

    fun setIsEditable(isEditable: Boolean) {
        if (onPageFinished) {
            // After load, the page is updated and editorState.editable is kept in step, since
            // onTouchEvent reads that value.
            editorState.editable = isEditable
            evaluateJavascript(WebViewUtils.buildJavascriptCall(SET_EDITABLE, isEditable), null)
        } else {
            editorState.editable = isEditable
        }
    }

    fun setLineHeight(lineHeight: Float) {
        if (onPageFinished) {
            evaluateJavascript(
                WebViewUtils.buildJavascriptCall(
                    SET_LINE_HEIGHT,
                    lineHeight
                ), null
            )
        } else {
            editorState.lineHeight = lineHeight
        }
    }

    fun setTextColor(color: Int) {
        if (onPageFinished) {
            evaluateJavascript(
                WebViewUtils.buildJavascriptCall(
                    SET_COLOR,
                    JSONObject.quote(WebViewUtils.toHexColor(color))
                ), null
            )
        } else {
            editorState.textColor = color
        }
    }

    /**
     * Before load the size is buffered in editorState.backgroundColor, which onPageFinished passes
     * back to setTextSize.
     */
    fun setTextSize(fontSize: Int) {
        if (onPageFinished) {
            evaluateJavascript(
                WebViewUtils.buildJavascriptCall(
                    SET_FONT_SIZE,
                    fontSize
                ), null
            )
        } else {
            editorState.backgroundColor = fontSize
        }
    }

    /**
     * Applies to the WebView at once whether or not the page has loaded, and records the flag in
     * editorState.focused so onPageFinished applies it again after each load.
     */
    fun setZoomEnable(isZoomEnable: Boolean) {
        editorState.focused = isZoomEnable
        settings.setBuiltInZoomControls(isZoomEnable)
    }

    /**
     * If the page has already finished, the new listener is told right away, before it is stored,
     * so a listener attached late does not miss the event.
     */
    fun setWebViewListener(webViewListener: WebViewCallback) {
        if (onPageFinished) {
            webViewListener.onPageFinished()
        }
        this.webViewListener = webViewListener
    }

    /**
     * When editorState.rtl is set, the caller's callback is replaced by ActionModeCallback;
     * otherwise the given callback is used.
     */
    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        val actionModeCallback = if (editorState.rtl)
            ActionModeCallback()
        else
            callback
        return super.startActionMode(actionModeCallback, type)
    }

    /**
     * Creates the action mode without adding any menu items, handles no item clicks, and clears
     * the editor's focus each time the mode is prepared.
     */
    inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = true.also {
            this@EditorWebView.clearFocus()
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false

        override fun onDestroyActionMode(mode: ActionMode?) {

        }
    }

    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    private fun configureSettings() {
        this.isHorizontalScrollBarEnabled = false
        this.isVerticalScrollBarEnabled = false
        this.scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        // AppDataStore's locale is preferred; the device default is used when it is null.
        val selfLocale = AppDataStore.getInstance().locale ?: Locale.getDefault()
        direction = if (TextUtilsCompat.getLayoutDirectionFromLocale(selfLocale) == View.LAYOUT_DIRECTION_RTL) {
            "rtl"
        } else {
            "ltr"
        }

        val settings = settings
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setInitialScale(1)
        }
        settings.defaultTextEncodingName = "UTF-8"
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.displayZoomControls = false
        // JavaScript is required both for the setters, which work through evaluateJavascript, and
        // for JsBridge.
        settings.javaScriptEnabled = true
        settings.loadsImagesAutomatically = true
        settings.setBuiltInZoomControls(true)
        setWebContentsDebuggingEnabled(false)

        // Page scripts reach JsBridge under this name; only its methods marked
        // @JavascriptInterface are exposed.
        addJavascriptInterface(JsBridge(), "ZDWebViewNativeHandler")

        setWebViewClient(EditorWebViewClient())
    }

    fun loadEditorHtml(scripts: String?, styles: String?) {
        onPageFinished = false
        loadDataWithBaseURL("file:///android_asset", StringBuilderHelper.createStringBuilder("""<!doctype html>
<html  lang="ja">
    <head>
        <meta name="viewport" content="width=device-width, initial-scale=1.0, user-scalable=yes"/>
        <script src="file:///android_asset/js/ZDWebView.js"></script>
        <script src="file:///android_asset/js/ZDWebEditor.js"></script>
"""
        ).append(scripts ?: "").append("""        <link type="text/css" rel="stylesheet" href="file:///android_asset/css/ZDWebView.css">
"""
        ).append(styles ?: "").append("""    </head>
    <body is-html = true></body>
</html>""").toString(), "text/html; charset=utf-8", "UTF-8", null)
    }

    /**
     * The content is JSON-quoted for JavaScript and isParseHtml is passed through unchanged;
     * before load both are kept as a Pair in editorState.fontStyle.
     */
    fun setContent(content: String, isParseHtml: Boolean) {
        if (onPageFinished) {
            evaluateJavascript(
                WebViewUtils.buildJavascriptCall(
                    SET_CONTENT,
                    JSONObject.quote(content),
                    isParseHtml
                ), null
            )
        } else {
            editorState.fontStyle = Pair(content, isParseHtml)
        }
    }

    /**
     * Wrapper over evaluateJavascript whose result callback defaults to null.
     */
    private fun evaluateScript(
        script: String,
        callback: ValueCallback<String>? = null
    ) {
        evaluateJavascript(script, callback)
    }

    private inner class EditorWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The flag is set before the replay, so every setter below takes its
            // evaluateJavascript branch instead of buffering again.
            this@EditorWebView.onPageFinished = true
            // Null fields were never set and are skipped; editable and focused are non-null and
            // are always reapplied.
            editorState.title?.let { setBaseUrl(it) }
            editorState.textColor?.let { setTextColor(it) }
            editorState.backgroundColor?.let { setTextSize(it) }
            editorState.lineHeight?.let { setLineHeight(it) }
            editorState.fontStyle?.let { setContent(it.first, it.second) }
            editorState.textSize?.let { setBgColor(it) }
            setIsEditable(editorState.editable)
            editorState.hint?.let { setHint(it) }
            setZoomEnable(editorState.focused)
            // Direction is sent on every load, and the listener is notified last, after the page
            // has received its full state.
            evaluateScript(WebViewUtils.buildJavascriptCall(
                SET_DIRECTION, JSONObject.quote(direction)))
            webViewListener?.onPageFinished()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Any new navigation, including the one started by loadEditorHtml, makes setters
            // buffer again until the next finish.
            this@EditorWebView.onPageFinished = false
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?,
        ): WebResourceResponse? {
            // A non-null response from the listener is served in place of the normal load; null
            // falls back to the default handling.
            if (webViewListener != null) {
                val response = webViewListener!!.interceptRequest(request)
                if (response != null) {
                    return response
                }
            }
            return super.shouldInterceptRequest(view, request)
        }

        /**
         * URL loading call back for Api Version 24 and above
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return if (webViewListener != null) {
                webViewListener!!.shouldOverrideRequest(request)
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        /**
         * String-URL variant of the callback; when a listener is set, its handleUrl result decides
         * whether loading is overridden.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return if (webViewListener != null) {
                webViewListener!!.handleUrl(url)
            } else super.shouldOverrideUrlLoading(view, url)
        }

    }

    /**
     * JavascriptInterface methods run on a WebView background thread rather than the UI thread, so
     * the ones that touch views switch to Dispatchers.Main.
     */
    inner class JsBridge {

        @JavascriptInterface
        fun onContentLoaded() {
            // Notifies the listener's onPageStarted after a 150 ms delay through
            // runDelayedInBackground.
            runDelayedInBackground(150L) {
                val webViewListener = webViewListener
                webViewListener?.onPageStarted()
            }
        }

        @JavascriptInterface
        fun onContentChanged(content: String) {
            // Focuses the editor, then forwards the new content to the listener's onUrlLoaded.
            CoroutineScope(Dispatchers.Main).launch {
                requestFocus()
                webViewListener?.onUrlLoaded(content)
            }
        }

        @JavascriptInterface
        fun onFocusChange(hasFocus: String, top: String?) {

            CoroutineScope(Dispatchers.Main).launch {
                val isFocused = hasFocus.toBoolean()
                if (isFocused) {
                    scrollCaretIntoView(this@EditorWebView, top?.toFloatOrNull() ?: 0f)
                }
            }

        }

        @JavascriptInterface
        fun onKeyUp(top: String?) {

            CoroutineScope(Dispatchers.Main).launch {
                // Runs on each key release, so the caret is scrolled back into view while typing.
                scrollCaretIntoView(this@EditorWebView, top?.toFloatOrNull() ?: 0f)
            }

        }
    }

    /**
     * Walks up the parents, adding each view's left and top to offsets, and stops at the first
     * NestedScrollView, whose own position is not added; offsets then holds the WebView's position
     * inside the scroll content. Returns null when the chain ends without one.
     */
    private fun findScrollParent(view: View, offsets: Point): NestedScrollView? {
        offsets.x += view.left
        offsets.y += view.top
        val viewParent = view.parent
        if (viewParent is ViewGroup) {
            val parent = viewParent
            return if (parent is NestedScrollView) {
                parent
            } else findScrollParent(parent, offsets)
        }
        return null
    }

    companion object {

        @JvmStatic
        fun scrollCaretIntoView(webView: EditorWebView, top: Float) {
            val offsets = Point()
            val scrollParent = webView.findScrollParent(webView, offsets)
            if (scrollParent != null) {
                val parentHeight = scrollParent.height
                val parentOffset = scrollParent.scrollY
                // Caret position in scroll content coordinates: the page's top converted with
                // toPixels plus the WebView's offset from findScrollParent.
                val caretOffset = (top.toPixels(webView.context) + offsets.y).toInt()
                // Caret above the visible area: the target simplifies to caretOffset, so scrollY
                // 500 with a caret at 300 scrolls to 300.
                if (parentOffset > caretOffset) {
                    scrollParent.smoothScrollTo(0, parentOffset - (parentOffset - caretOffset))
                    return
                }
                // textZoom plus the caret's distance below the visible top; with textZoom 100,
                // caret 900 and scrollY 500 this is 500, and a 400-pixel-high parent then scrolls
                // to 500 - 400 + 500 = 600.
                val caretHeight: Int = (webView.settings.textZoom + (caretOffset - parentOffset))
                if (parentHeight <= caretHeight) {
                    scrollParent.smoothScrollTo(0, caretHeight - parentHeight + parentOffset)
                }
            }
        }
    }
}
