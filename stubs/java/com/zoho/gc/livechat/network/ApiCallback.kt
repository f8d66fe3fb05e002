// Stand-in for the help-desk live-chat SDK's missing Retrofit callback base (written from its subclasses and callers).
package com.zoho.gc.livechat.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * A Retrofit callback that hands on a successful response, or the failure as an exception: a response of an error
 * status as an HttpException (SessionExpiredHandler reads its code).
 */
abstract class ApiCallback<T> : Callback<T> {
    abstract fun onResponse(response: Response<T>?)

    abstract fun onError(exception: Exception)

    override fun onResponse(call: Call<T>, response: Response<T>) =
        if (response.isSuccessful) onResponse(response) else onError(HttpException(response))

    override fun onFailure(call: Call<T>, t: Throwable) = onError(t as? Exception ?: Exception(t))
}
