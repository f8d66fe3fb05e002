/*
 * Configures OkHttp client builders for API traffic: two-minute timeouts, a BASIC logger feeding
 * the SDK logger, a header-adding interceptor, a 5 MiB disk cache when ZohoDeskAPIImpl reports a
 * directory, and ZohoDeskSSLSocketFactory below Android 5.1. It returns the builder rather than a
 * client, so callers can add settings before build().
 */
package com.zoho.desk.asap.api;

import android.os.Build;

import com.zoho.desk.asap.api.util.APIProviderUtil;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.common.ZohoDeskCommonUtil;
import com.zoho.desk.common.ZohoDeskSSLSocketFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class ZohoNetworkProvider {

	/**
	 * Every builder this class returns shares this cache, and it is replaced only when the cache
	 * directory changes.
	 */
	private static Cache cache;

	public static OkHttpClient.Builder getClientBuilder() {

		HttpLoggingInterceptor httpLogger = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
			@Override
			public void log(String message) {
				ZohoDeskPortalSDK.Logger.checkAndLogMessage( message);
			}
		});
		// BASIC logs the request line plus the response code, size and timing, without headers or
		// bodies.
		httpLogger.setLevel(HttpLoggingInterceptor.Level.BASIC);

		// Stays null when there is no cache directory, and cache(null) leaves the client with no
		// disk cache.
		Cache c = null;
		if (ZohoDeskAPIImpl.getNetworkCacheDir() != null) {
			// 5 * 1024 * 1024 = 5,242,880 bytes (5 MiB) of disk cache; one Cache per directory, as
			// OkHttp requires, so that two clients' responses don't overwrite each other's entries.
			if (cache == null || !cache.directory().equals(ZohoDeskAPIImpl.getNetworkCacheDir()))
				cache = new Cache(ZohoDeskAPIImpl.getNetworkCacheDir(), 5 * 1024 * 1024);
			c = cache;
		}
		final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().readTimeout(2, TimeUnit.MINUTES).connectTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES).cache(c);
		clientBuilder.addInterceptor(httpLogger);
		clientBuilder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request original = chain.request();

				// Request customization: add request headers
				Request.Builder requestBuilder = original.newBuilder();
				// OkHttp's addHeader throws IllegalArgumentException for characters it rejects;
				// catching it lets the request go out with whichever headers were added before the
				// failure.
				try {
					requestBuilder.addHeader("user-agent", ZohoDeskCommonUtil.getUserAgentToSend());
					requestBuilder.addHeader("referer", APIProviderUtil.getReferer());
					requestBuilder.addHeader("X-ZOHO-SERVICE","asap-android");
				}catch (IllegalArgumentException e){}
				if (ZohoDeskPortalSDK.Logger.isLogsEnabled()){
					clientBuilder.addInterceptor(httpLogger);
				}
				Request request = requestBuilder.build();
				return chain.proceed(request);
			}
		});
		// LOLLIPOP_MR1 is API 22, so this branch runs on API 21 and lower; if the factory cannot
		// be built, the exceptions are caught and the default socket factory stays.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {

			try {
				ZohoDeskSSLSocketFactory zohoDeskSSLSocketFactory = new ZohoDeskSSLSocketFactory();
				clientBuilder.sslSocketFactory(zohoDeskSSLSocketFactory, zohoDeskSSLSocketFactory.getTrustManagerFactory());
			} catch (KeyManagementException e) {
			} catch (NoSuchAlgorithmException e) {
			} catch (KeyStoreException e) {
			}
		}
		return clientBuilder;
	}
}
