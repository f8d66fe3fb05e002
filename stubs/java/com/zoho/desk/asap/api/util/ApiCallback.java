// Stand-in for the help-desk SDK's Retrofit response callback (not in the bundled SDK), written from its subclasses.
package com.zoho.desk.asap.api.util;

import com.zoho.desk.asap.api.ZDPortalException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A successful response with a body goes to onSuccess; anything else becomes a ZDPortalException handed
 * to onFailure, which passes it on to onError (subclasses override one or the other).
 */
public abstract class ApiCallback<T> implements Callback<T> {

    public abstract void onSuccess(T data);

    public void onFailure(ZDPortalException exception) {
        onError(exception);
    }

    public void onError(ZDPortalException exception) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else if (response.isSuccessful()) {
            onFailure(new ZDPortalException(104, "No data"));
        } else {
            onFailure(new ZDPortalException(response.code(), errorMessage(response)));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(t instanceof IOException ? new ZDPortalException(101, "No Network connection")
                : new ZDPortalException(103, "Parse Exception"));
    }

    /** The server's error text (the body, or the status message when the body is empty). */
    static String errorMessage(Response<?> response) {
        try {
            String body = response.errorBody() != null ? response.errorBody().string() : "";
            return body.isEmpty() ? response.message() : body;
        } catch (IOException e) {
            return response.message();
        }
    }
}
