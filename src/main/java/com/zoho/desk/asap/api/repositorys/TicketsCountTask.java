/*
 * Downloads ticket counts. run lets the base request run and returns early if zdPortalException
 * was set. Otherwise it enqueues getTicketsCount with params and authorization. On success the
 * Gson JsonObject reply is converted into an org.json JSONObject before it reaches
 * onTicketsCountDownloaded. Both network failures and conversion errors end in onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class TicketsCountTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.TicketsCountCallback ticketsCountCallback;

    public TicketsCountTask(TicketRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, ZDPortalCallback.TicketsCountCallback ticketsCountCallback) {
        repository.super(params, zdPortalCallback);
        this.ticketsCountCallback = ticketsCountCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                JSONObject result;
                try {
                    // Converts by serializing with Gson and reparsing the text with org.json, so
                    // the callback receives the same JSON in the other library's type.
                    result = new JSONObject(new Gson().toJson(jsonObject));
                    ticketsCountCallback.onTicketsCountDownloaded(result);
                } catch (JSONException e) {
                    // A reparse failure becomes a ZDPortalException with code 103 and the message
                    // "Parse Exception", and onTicketsCountDownloaded is not called.
                    ticketsCountCallback.onException(new ZDPortalException(103, "Parse Exception"));
                }
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                ticketsCountCallback.onException(zdPortalException);
            }

        };
        Call<JsonObject> call = DeskBaseAPIRepository.networkInterface.getTicketsCount(params, authorization);
        // Asynchronous, so run returns before either callback fires.
        call.enqueue(callback);
    }
}
