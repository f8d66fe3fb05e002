/*
 * Lists the JavaScript functions a web view can be asked to run, each given as a dotted name of an
 * object and a function.
 */
package com.zoho.desk.platform.sdk.ui.classic.webview.util;

public enum WebViewJsCommand {

    APPEND_BASE_NODE("ZDWebViewJsHandler.appendBaseNode"),
    SET_BACKGROUND_COLOR("ZDWebViewJsHandler.setBackgroundColor"),
    SET_COLOR("ZDWebViewJsHandler.setColor"),
    SET_FONT_SIZE("ZDWebViewJsHandler.setFontSize"),
    SET_CONTENT("ZDWebViewJsHandler.setContent"),
    GET_CONTENT("ZDWebViewJsHandler.getContent"),
    GET_PLAIN_TEXT("ZDWebViewJsHandler.getPlainText"),
    /**
     * This entry and the next two name functions on the editor script object rather than the
     * general one.
     */
    SET_EDITABLE("ZDWebViewEditorJSHandler.setEditable"),
    SET_HINT("ZDWebViewEditorJSHandler.setHint"),
    SET_FOCUS_TO_CONTENT("ZDWebViewEditorJSHandler.setFocusToContent"),
    SET_LINE_HEIGHT("ZDWebViewJsHandler.setLineHeight"),
    SET_DIRECTION("ZDWebViewJsHandler.setDirection");


    /**
     * The dotted function name, fixed for each constant.
     */
    public final String command;

    WebViewJsCommand(String value) {
        this.command = value;
    }
}
