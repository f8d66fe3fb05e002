package com.zoho.gc.livechat.network

internal object ApiRequestFactory {

    private var authToken = ""
    /**
     * Reads and writes the factory's private field, so one token is shared across the process.
     */
    internal object AuthTokenHelper {
        var authToken: String
            get() = ApiRequestFactory.authToken
            set(token) {
                ApiRequestFactory.authToken = token
            }

        /**
         * Pairs the error callback with the listener in one ApiResponseCallback.
         */
        fun <T> newCall(calll: ErrorCallback, call: ResponseListener<T>): ApiResponseCallback<T> {
            return ApiResponseCallback(calll, call)
        }
    }

}
