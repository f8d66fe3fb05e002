/*
 * Groups display and editing settings for a web view: title, text size and colour, background
 * colour, font style, line height and hint. It also carries flags for editable content, auto-focus
 * and right-to-left layout.
 */
package com.zoho.desk.platform.sdk.ui.classic.webview.util;

import kotlin.Pair;

public final class WebViewOptions {

    public String title;
    public Integer textSize;
    public Integer textColor;
    public boolean editable;
    public Integer backgroundColor;
    public String  hint;
    public boolean focused;
    public boolean rtl;
    public Float lineHeight;
    public Pair<String, Boolean> fontStyle;

    public WebViewOptions(String title, Integer textSize, Integer textColor, Integer backgroundColor,
                          Pair<String, Boolean>fontStyle, boolean editable, String hint,
                          boolean isAutoFocus, boolean isRTL, Float lineHeight) {
        this.title = null;
        this.textSize = null;
        this.textColor = null;
        this.backgroundColor = null;
        this.fontStyle = null;
        this.lineHeight = null;
        // These three boolean flags are copied from the arguments, with auto-focus stored as
        // focused and RTL stored as rtl.
        this.editable = editable;
        this.hint = null;
        this.focused = isAutoFocus;
        this.rtl = isRTL;
    }
    /**
     * Every field keeps its Java default: null for object and boxed fields, false for the flags.
     */
    public WebViewOptions() {
    }
}
