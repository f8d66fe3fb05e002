/*
 * Sends HTTP GET requests through one lazily created Volley queue and passes the result to native
 * code. getRequest takes two native callback addresses. On success or error, Volley calls the
 * matching listener, which passes its address with the body or error message to an external
 * function. An address of 0 skips that call.
 */
package com.quanevo.bfg.placeholder.server

import android.app.Activity
import android.net.Uri

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.quanevo.bfg.placeholder.App

class AndroidServerHelper(activity: Activity) {
    companion object staticFields {
        /**
         * The default initial timeout with one retry and a backoff multiplier of 1.0 is applied to
         * every request sent from here.
         */
        private val m_retryPolicy: RetryPolicy = DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                1,
                1.0f)

        /**
         * Built on first use from the application context, not from the activity passed to the
         * constructor.
         */
        private val m_queue: RequestQueue by lazy { Volley.newRequestQueue(App.getApp()) }

        private fun constructUrl(serverUrl: String, funcName: String, params: Map<String, String?>): String {
            val uriBuilder: Uri.Builder = Uri.parse(serverUrl).buildUpon()
            uriBuilder.appendPath(funcName)

            for ((key, value) in params) {
                uriBuilder.appendQueryParameter(key, value)
            }

            return uriBuilder
                    .build()
                    .toString()
        }

        @JvmStatic
        fun getRequest(url: String, onResponseCallbackAddr: Long, onErrorCallbackAddr: Long) {

            // One queue is shared by all calls.
            val queue: RequestQueue = m_queue
            val stringRequest = StringRequest(
                    Request.Method.GET,
                    url,
                    Response.Listener { response ->
                        if (onResponseCallbackAddr != 0L) {
                            // Volley delivers listeners on the main thread, so the native callback
                            // runs there.
                            onRequestComplete(onResponseCallbackAddr, response)
                        }
                    },
                    Response.ErrorListener { error ->
                        if (onErrorCallbackAddr != 0L) {
                            // A null localized message is sent as an empty string.
                            onRequestError(onErrorCallbackAddr, error.localizedMessage ?: "")
                        }
                    }
            )

            stringRequest.retryPolicy = m_retryPolicy
            queue.add(stringRequest)
        }

        /**
         * JNI method; the native library must be loaded before a response arrives, or the call
         * throws UnsatisfiedLinkError.
         */
        external fun onRequestComplete(callbackAddr: Long, response: String)

        external fun onRequestError(callbackAddr: Long, error: String)
    }

}
