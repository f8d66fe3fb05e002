package com.zoho.gc.livechat.network

import java.io.IOException
import java.net.URL

import okhttp3.Interceptor
import okhttp3.Response

internal class DomainInterceptor(private val domainUrl: String?) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()
        val currentHost = request.url.host
        // A null or malformed domainUrl throws MalformedURLException, an IOException, which fails
        // the call. The setting helpdesk.chat.url, when given, stands for the domain: its scheme
        // and port replace the request's too.
        val latest = URL(System.getProperty("helpdesk.chat.url", domainUrl))
        val latestHost = latest.host
        if(currentHost != latestHost) {
            val newUrl = request.url.newBuilder().scheme(latest.protocol).host(latestHost)
                .port(if (latest.port > 0) latest.port else latest.defaultPort).build()
            request = request.newBuilder().url(newUrl).build()
        }
        return chain.proceed(request)
    }

}
