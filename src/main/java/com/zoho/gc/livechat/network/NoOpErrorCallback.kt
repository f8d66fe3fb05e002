package com.zoho.gc.livechat.network

/**
 * Drops every error, for calls whose failure needs no handling.
 */
class NoOpErrorCallback: ErrorCallback {
    override fun onError(exception: Exception?) {
    }
}
