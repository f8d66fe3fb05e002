/*
 * Configures an OkHttp client builder with two-minute read, connect and write timeouts, a BASIC
 * logging interceptor that routes through Logger, and the header interceptor. Below Android 5.1 it
 * also installs a TlsSocketFactory with its trust manager, keeping the default when that setup
 * throws. The builder is returned unbuilt, so callers can add more before build.
 */
package com.zoho.gc.gc_base

import android.os.Build
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

internal open class ZohoNetworkProvider {

    companion object {
        fun getClientBuilder(): OkHttpClient.Builder {
            val interceptor = HttpLoggingInterceptor { message ->
                Logger.checkAndLogMessage(message)
            }.setLevel(HttpLoggingInterceptor.Level.BASIC)
            val builder = OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
            // Application interceptors run in the order added, so the logger sees each request
            // before HeaderInterceptor adds its headers.
            builder.addInterceptor(interceptor)
            builder.addInterceptor(HeaderInterceptor(builder, interceptor))
            // older Android versions get a custom socket factory
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    val socketFactory = TlsSocketFactory()
                    builder.sslSocketFactory(socketFactory, socketFactory.getTrustManager())
                } catch (ignored: KeyManagementException) {
                } catch (ignored: NoSuchAlgorithmException) {
                } catch (ignored: KeyStoreException) {
                }
            }
            return builder
        }
    }
}
