/*
 * Error callback that ignores each exception passed to it.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.network.ErrorCallback

class NoOpErrorHandler2 : ErrorCallback {
    override fun onError(exception: Exception) {
        // No-op
    }
}
