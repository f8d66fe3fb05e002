/*
 * Behaves like NoOpErrorCallback: any exception passed to onError is dropped.
 */
package com.zoho.gc.livechat.asService

class NoOpErrorCallbackTwo : com.zoho.gc.livechat.network.ErrorCallback {
    override fun onError(e: Exception) {}
}
