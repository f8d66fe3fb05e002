/*
 * Adapts ApiCallback to two separate listeners, forwarding each error to errorCallback and each
 * response to responseListener.
 */
package com.zoho.gc.livechat.network;

import retrofit2.Response;

public final class ApiResponseCallback<T> extends ApiCallback<T> {
    public final ResponseListener<T> responseListener;
    public final ErrorCallback errorCallback;

    public ApiResponseCallback(ErrorCallback errorCallback, ResponseListener<T> responseListener) {
        this.errorCallback = errorCallback;
        this.responseListener = responseListener;
    }

    @Override
    public final void onError(Exception e) {
        errorCallback.onError(e);
    }

    @Override
    public final void onResponse(Response<T> response) {
        // A null Response is dropped silently, and neither listener is called for it.
        if (response != null) {
            responseListener.onResponse(response);
        }
    }

}
