package com.zoho.gc.livechat.network;

import retrofit2.Response;

/**
 * Forwards errors and non-null responses to the two listeners given to the constructor.
 */
public final class ApiResponseCallback extends ApiCallback<Object> {
    public final ResponseListener<Object> responseListener;
    public final ErrorCallback errorCallback;

    /**
     * Both listeners are called without a null check, so neither may be null.
     */
    public ApiResponseCallback(ErrorCallback errorCallback, ResponseListener<Object> responseListener) {
        this.errorCallback = errorCallback;
        this.responseListener = responseListener;
    }

    @Override
    public final void onError(Exception e) {
        errorCallback.onError(e);
    }

    @Override
    public final void onResponse(Response<Object> response) {
        // A null response is dropped silently, and responseListener is not told.
        if (response != null) {
            responseListener.onResponse(response);
        }
    }

}
