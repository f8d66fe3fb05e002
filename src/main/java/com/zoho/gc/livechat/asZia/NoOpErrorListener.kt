/*
 * Error callback whose onError has an empty body, so every exception is dropped.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.gc.livechat.network.ErrorCallback

internal class NoOpErrorListener : ErrorCallback {
    // Errors are ignored.
    override fun onError(exp: Exception) {
    }
}
