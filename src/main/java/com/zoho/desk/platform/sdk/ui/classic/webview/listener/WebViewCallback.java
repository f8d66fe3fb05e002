/*
 * Callback contract between a web view and its host. It covers page start and finish, overriding
 * and intercepting each request, and handling and reporting URLs.
 */
package com.zoho.desk.platform.sdk.ui.classic.webview.listener;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public interface WebViewCallback {

    boolean shouldOverrideRequest(WebResourceRequest request);

    void onPageStarted();

    void onPageFinished();

    WebResourceResponse interceptRequest(WebResourceRequest request);

    boolean handleUrl(String url);

    void onUrlLoaded(String url);
}
