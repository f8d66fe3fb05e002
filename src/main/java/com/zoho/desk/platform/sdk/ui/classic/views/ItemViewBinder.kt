/*
 * Creates and binds editor web views for items. createWebItem wraps a web view in a clickable
 * layout, registers it for live data updates and binds the current data once. bindWebViewData
 * styles the view, then either hands it to a web data bridge or wires it to the input action
 * bridge, comparing the new data with the last data kept in the view's tag so that unchanged
 * values are not pushed again. bindWebViewBridge routes the page lifecycle, content changes, focus
 * and request handling to the bridge.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.LinearLayout
import com.zoho.desk.platform.binder.core.ZPlatformWebViewDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnWebViewHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.applyClipboardPolicy
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles.applyGroupStyleWithDefaults
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles.applyItemStyle
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles.applyVisibility
import com.zoho.desk.platform.sdk.ui.classic.bindViewData
import com.zoho.desk.platform.sdk.ui.classic.buildLayoutParams
import com.zoho.desk.platform.sdk.ui.classic.webview.EditorWebView
import com.zoho.desk.platform.sdk.ui.classic.webview.listener.WebViewCallback
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewJsCommand
import com.zoho.desk.platform.sdk.ui.classic.webview.util.buildJavascriptCall
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver.findFontStyle
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver.resolveMappedInteger
import com.zoho.desk.platform.sdk.ui.util.dpToPx
import com.zoho.desk.platform.sdk.ui.util.showKeyboard
import com.zoho.desk.platform.sdk.ui.util.toNonZeroInt
import com.zoho.desk.platform.sdk.ui.util.toPositiveFloat

object ItemViewBinder {

    fun bindWebViewData(
        webView: EditorWebView,
        viewData: ZPlatformViewData?,
        group: ViewGroup,
        recordId: String,
        key: String,
        componentListener: ZPlatformComponentListener?,
        item: ZPItem
    ) {
        // Applies the group style, then the web view background, text color, font size and line
        // height. Color ids are resolved through the theme data with the data's own color passed
        // along, and any value that resolves to null is left unset.
        applyItemStyle(item, componentListener, viewData) { style ->
            applyGroupStyleWithDefaults(
                group,
                componentListener,
                style,
                dataColor = viewData?.dataColor.toNonZeroInt()
            )
            val dataColor = viewData?.dataColor.toNonZeroInt()
            resolveMappedInteger(
                style.bgColorId,
                componentListener?.zPlatformThemeData,
                dataColor
            )?.let { webView.setBgColor(it) }
            style.textStyle?.textColorId?.let { colorId ->
                resolveMappedInteger(
                    colorId,
                    componentListener?.zPlatformThemeData,
                    dataColor
                )?.let { webView.setTextColor(it) }
            }
            style.textStyle?.let { textStyle ->
                findFontStyle(
                    textStyle,
                    theme = componentListener?.zPlatformThemeData
                )?.fontSize?.let {
                    // The font size is truncated to an integer before it is set.
                    webView.setTextSize(it.toInt())
                }
            }

            // Line spacing is used only when toPositiveFloat yields a value, and it is converted
            // from dp to pixels.
            style.textStyle?.lineSpacing?.toPositiveFloat()?.let {
                webView.setLineHeight(it.dpToPx(webView.context))
            }

            // Visibility is applied only when this style callback runs.
            applyVisibility(webView, viewData)
        }

        // Previous data is read only when the tag holds a ZPlatformUILiveData. Otherwise lastData
        // is null and the view is treated as bound for the first time.
        val lastData = (webView.tag as? ZPlatformUILiveData)?.data as? ZPlatformViewData
        if (viewData != null) {
            viewData.webDataBridge?.let { webBridge ->
                if (lastData?.webDataBridge != webBridge) {
                    bindWebViewBridge(webView, webBridge, WebViewHandler(webView))
                }
            } ?: run {
                // Without a bridge, focus changes are reported to the input action bridge under
                // this record id and key.
                webView.setOnFocusChangeListener { _, hasFocus ->
                    webView.dispatchFocusChange(componentListener, recordId, key, hasFocus)
                }

                // Content and hint are pushed only when dataValue is non-null and not equal to the
                // last one, so an identical update does not call setContent again.
                val dataValue = viewData.dataValue.takeIf { it != lastData?.dataValue }
                if (dataValue != null) {
                    // Null text becomes an empty string, and the flag defaults to true whenever
                    // rawData is not a Boolean.
                    webView.setContent(dataValue.data ?: "", dataValue.rawData as? Boolean ?: true)
                    webView.setHint(dataValue.placeHolderData ?: "")
                }
                // The editor page is loaded with no script or link content only on the first bind,
                // when there is no previous data.
                if (lastData == null) {
                    webView.loadEditorHtml(null, null)
                }

                // Text changes and page start go to the input action bridge. Page finish is
                // ignored, and requests and URLs are never overridden or intercepted.
                webView.setWebViewListener(
                    object : WebViewCallback {
                        override fun onUrlLoaded(content: String) {
                            componentListener?.zPlatformInputActionBridge?.onTextChange(
                                recordId,
                                key,
                                content
                            )
                        }

                        override fun onPageStarted() {
                            componentListener?.zPlatformInputActionBridge?.onWebContentLoaded(
                                recordId,
                                key
                            )
                        }

                        override fun onPageFinished() {}

                        override fun shouldOverrideRequest(request: WebResourceRequest): Boolean {
                            return false
                        }

                        override fun interceptRequest(request: WebResourceRequest): WebResourceResponse? {
                            return null
                        }

                        override fun handleUrl(url: String): Boolean {
                            return false
                        }
                    }
                )
            }

            (webView.tag as? ZPlatformUILiveData)?.data = viewData
        }
    }

    /**
     * Builds a clickable LinearLayout sized from the item's size attribute, holding a full-width,
     * wrap-content editor web view. It adds the layout to the group, registers for live updates on
     * the item key, and then binds the current data once.
     */
    fun createWebItem(
        item: ZPItem,
        group: ViewGroup,
        recordId: String,
        uiData: (String) -> ZPlatformViewData?,
        componentListener: ZPlatformComponentListener?
    ) {
        val context = group.context
        val linearLayout = LinearLayout(context)
        linearLayout.layoutParams =
            buildLayoutParams(linearLayout, item.itemSizeAttribute, group)
        linearLayout.isClickable = true

        val webView = EditorWebView(context)
        webView.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        // The tag starts as the item key, and bindWebViewData reads previous data only once the
        // tag is a ZPlatformUILiveData.
        webView.tag = item.key
        // Only the editable case is set explicitly, so a non-editable item keeps the view's
        // default.
        if (item.style.textStyle.isEditable) {
            webView.setIsEditable(isEditable = true)
        }
        webView.applyClipboardPolicy(componentListener)
        // The wrapper is added to the group before the web view is added to the wrapper.
        group.addView(linearLayout)
        linearLayout.addView(webView)
        // Tapping anywhere in the wrapper focuses the editor content and shows the keyboard.
        linearLayout.setOnClickListener {
            webView.requestWebFocus()
        }
        // For live updates, the record id and listener held in the tag's live data take precedence
        // over the ones captured here, whenever the tag holds live data.
        webView.bindViewData(item.key, componentListener, recordId) { viewData ->
            val currentState = webView.tag as? ZPlatformUILiveData
            bindWebViewData(webView, viewData, linearLayout, currentState?.recordId ?: recordId, item.key, currentState?.componentListener ?: componentListener, item)
        }

        // The initial bind uses the data looked up by item key and runs after the live-update
        // registration.
        bindWebViewData(
            webView,
            uiData(item.key),
            linearLayout,
            recordId,
            item.key,
            componentListener,
            item
        )
    }

    /**
     * Sends focus to the bridge, initializes the bridge with the handler, and only then loads the
     * editor HTML with the bridge's script and link content. Initialization therefore precedes any
     * page callback the load can fire. Request and URL decisions use the two
     * shouldOverrideUrlLoading overloads and shouldInterceptRequest.
     */
    fun bindWebViewBridge(
        webView: EditorWebView,
        webBridge: ZPlatformWebViewDataBridge,
        handler: ZPlatformOnWebViewHandler
    ) {
        webView.setOnFocusChangeListener { it, hasFocus -> webView.dispatchBridgeFocus(webBridge, hasFocus) }

        webBridge.initialize(handler)
        webView.loadEditorHtml(webBridge.getScriptContent(), webBridge.getLinkContent())

        webView.setWebViewListener(
            object : WebViewCallback {
                override fun onUrlLoaded(content: String) {
                    webBridge.onContentChanged(content)
                }

                override fun onPageStarted() {
                    webBridge.onContentLoaded()
                }

                override fun onPageFinished() {
                    webBridge.onPageFinished()
                }

                override fun shouldOverrideRequest(request: WebResourceRequest): Boolean {
                    return webBridge.shouldOverrideUrlLoading(request)
                }

                override fun interceptRequest(request: WebResourceRequest): WebResourceResponse? {
                    return webBridge.shouldInterceptRequest(request)
                }

                override fun handleUrl(url: String): Boolean {
                    return webBridge.shouldOverrideUrlLoading(url)
                }
            }
        )
    }

    /**
     * Reports the focus state to the input action bridge, and does nothing if the listener or its
     * bridge is null.
     */
    private fun EditorWebView.dispatchFocusChange(
        componentListener: ZPlatformComponentListener?,
        recordId: String,
        key: String,
        hasFocus: Boolean
    ) {
        componentListener?.zPlatformInputActionBridge?.onFocusChange(
            recordId,
            key,
            hasFocus
        )
    }

    /**
     * Forwards only the focus state to the bridge.
     */
    private fun EditorWebView.dispatchBridgeFocus(
        bridge: ZPlatformWebViewDataBridge,
        hasFocus: Boolean
    ) {
        bridge.onFocusChange(hasFocus)
    }

    /**
     * The focus script runs only once the page has finished loading, while the keyboard is shown
     * in either case.
     */
    private fun EditorWebView.requestWebFocus() {
        if (pageFinished) {
            evaluateJavascript(buildJavascriptCall(WebViewJsCommand.SET_FOCUS_TO_CONTENT), null)
        }
        showKeyboard()
    }
}
