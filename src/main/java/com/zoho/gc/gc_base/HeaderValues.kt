/*
 * Builds header strings on first read and caches them in MainHeaders, so each getter recomputes
 * only while its cached value is null or empty.
 */
package com.zoho.gc.gc_base

import android.os.Build
import android.text.TextUtils

internal object MainHeaders {
    var userAgent: String? = null
    var referer: String? = null
}

internal object RequestHeaders {
    internal val refererHeader: String
        get() {
            if (TextUtils.isEmpty(MainHeaders.referer)) {
                val referer = ZohoGCUtil.getReferer()
                MainHeaders.referer = "$referer v1.0.2"
            }
            return MainHeaders.referer!!
        }

    internal val userAgentHeader: String
        get() {
            if (TextUtils.isEmpty(MainHeaders.userAgent)) {
                // Uses the JVM http.agent property, falling back to a string built from Build
                // fields when that is also null or empty.
                MainHeaders.userAgent = System.getProperty("http.agent")
                if (TextUtils.isEmpty(MainHeaders.userAgent)) {
                    MainHeaders.userAgent = "(Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "Build/" + Build.DISPLAY + ")"
                }
            }
            return MainHeaders.userAgent!!
        }
}
