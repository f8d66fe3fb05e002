package com.zoho.gc.livechat.network

import java.io.IOException
import java.net.URL

import okhttp3.Interceptor
import okhttp3.Response

internal class DomainInterceptor(private val domainUrl: String?) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Chain): Response {

        var request = chain.request()
        val currentHost = request.url().host()
        // A null or malformed domainUrl throws MalformedURLException, an IOException, which fails
        // the call.
        val latestHost = URL(domainUrl).host
        // Only the host is replaced; scheme, port, path and query stay as they were.
        if(currentHost != latestHost) {
            val newUrl = request.url().newBuilder().host(latestHost).build()
            request = request.newBuilder().url(newUrl).build()
        }
        return chain.proceed(request)
    }

}
