/*
 * Adds user-agent, referer and service headers to each request through the client it is installed
 * on, then sends the rebuilt request on; the header values come from RequestHeaders.
 */
package com.zoho.gc.gc_base

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class HeaderInterceptor(private val clientBuilder: OkHttpClient.Builder, private val loggingInterceptor: HttpLoggingInterceptor) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()
        // Request customization: add request headers
        try {
            // addHeader throws IllegalArgumentException on characters OkHttp rejects; the catch
            // below then skips the remaining headers and the request still proceeds.
            requestBuilder.addHeader("user-agent", RequestHeaders.userAgentHeader)
            requestBuilder.addHeader("referer", RequestHeaders.refererHeader)
            requestBuilder.addHeader("X-ZOHO-SERVICE", "gc-android-sdk")

        } catch (ignored: IllegalArgumentException) {
        }
        if (Logger.isLogsEnabled) {
            clientBuilder.addInterceptor(loggingInterceptor)
        }

        val request = requestBuilder.build()
        return chain.proceed(request)
    }
}
