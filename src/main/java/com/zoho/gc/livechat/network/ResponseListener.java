/*
 * Receives a Retrofit Response; ApiResponseCallback calls it only for non-null responses.
 */
package com.zoho.gc.livechat.network;

import retrofit2.Response;

public interface ResponseListener<T> {
    public void onResponse(Response<T> response);
}
