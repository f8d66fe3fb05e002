/*
 * Keeps the process-wide auth token and server address as mutable state in a singleton, with two
 * nested objects that read and write those same fields, and wraps an error callback and a response
 * listener into an ApiResponseCallback.
 */
package com.zoho.gc.livechat.network

internal object ApiRequestFactory {

    private var authToken = ""

    /** The chat server's address, as the bot info names it. */
    var serverUrl = ""

    /** Reads and sets serverUrl. */
    internal object domainHolder {
        fun getDomain(): String = serverUrl

        fun setDomain(domain: String) {
            serverUrl = domain
        }
    }

    /**
     * Goes through AuthTokenHelper.newCall, which only constructs the ApiResponseCallback from the
     * two callbacks.
     */
    fun <T> createRequest(errorCallback: ErrorCallback, listener: ResponseListener<T>): ApiResponseCallback<T> =
        AuthTokenHelper.newCall(errorCallback, listener)
    internal object AuthTokenHelper {
        var authToken: String
            get() = ApiRequestFactory.authToken
            set(token) {
                ApiRequestFactory.authToken = token
            }

        fun <T> newCall(calll: ErrorCallback, call: ResponseListener<T>): ApiResponseCallback<T> {
            return ApiResponseCallback(calll, call)
        }
    }

}
