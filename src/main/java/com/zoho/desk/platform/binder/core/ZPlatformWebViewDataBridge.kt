/*
 * Declares the hooks a web view host calls into. initialize hands over a
 * ZPlatformOnWebViewHandler, and the other members report focus, page and content events or supply
 * link and script content. Only initialize is abstract; the other defaults ignore events, return
 * null or return false.
 */
package com.zoho.desk.platform.binder.core

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnWebViewHandler

public interface ZPlatformWebViewDataBridge {

    public fun initialize(webViewHandler: ZPlatformOnWebViewHandler)

    public fun onFocusChange(hasFocus: Boolean){}

    public fun getLinkContent(): String?{
        return null
    }

    public fun getScriptContent(): String?{
        return null
    }

    public fun onPageFinished(){}

    public fun onContentChanged(content: String){}

    public fun onContentLoaded(){}

    public fun shouldOverrideUrlLoading(request: WebResourceRequest?): Boolean{
        return false
    }

    public fun shouldOverrideUrlLoading(url: String?): Boolean{
        return false
    }

    public fun shouldInterceptRequest(request: WebResourceRequest?): WebResourceResponse?{
        return null
    }
}
