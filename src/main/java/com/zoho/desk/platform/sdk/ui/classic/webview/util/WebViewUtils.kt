/*
 * Formats Int colors as hex strings and builds javascript: URLs that call a command with
 * comma-joined arguments.
 */
package com.zoho.desk.platform.sdk.ui.classic.webview.util

fun Int.toHexColor(): String {
    return if (equals(0)) {
        "#".plus("00000000")
    } else {
        "#".plus(Integer.toHexString(this).substring(2))
    }
}

fun buildJavascriptCall(method: WebViewJsCommand, vararg params: Any?): String {
    val jsCommand = StringBuilder()
    jsCommand.append("javascript:").append(method.command).append("(")
    var delimiter = ""
    // Each argument goes in unquoted, in its string form: 1 and "x" give
    // "javascript:<command>(1,x)", and no arguments give "<command>()".
    params.forEach { arg ->
        jsCommand.append(delimiter).append(arg)
        delimiter = ","
    }
    jsCommand.append(")")

    return jsCommand.toString()
}

// Callers reach the two helpers above through this object.
object WebViewUtils {
    fun toHexColor(color: Int): String = color.toHexColor()
    fun buildJavascriptCall(method: WebViewJsCommand, vararg params: Any?): String =
        com.zoho.desk.platform.sdk.ui.classic.webview.util.buildJavascriptCall(method, *params)
}
