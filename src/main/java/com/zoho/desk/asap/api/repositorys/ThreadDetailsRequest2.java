/*
 * Updates one ticket thread by sending a JSON body for a thread id through updateThread, then
 * returns the updated TicketThread to a thread-details callback. The request is enclosed by a
 * TicketRepository. run() does nothing further when the base run recorded an exception, and
 * otherwise enqueues the call with an adapter that forwards the result or the error.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketThread;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class ThreadDetailsRequest2 extends DeskBaseAPIRepository.ApiRequest {

    /**
     * JSON body sent as the update, passed unchanged to updateThread.
     */
    public final JsonObject query;

    public final String threadId;

    public final ZDPortalCallback.ThreadDetailsCallback callback;

    public ThreadDetailsRequest2(TicketRepository repository,
                                 HashMap params,
                                 ZDPortalCallback portalCallback,
                                 JsonObject query,
                                 String threadId,
                                 ZDPortalCallback.ThreadDetailsCallback callback) {
        repository.super(params, portalCallback);
        this.query = query;
        this.threadId = threadId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {

            @Override
            public void onSuccess(Object data) {
                TicketThread ticketThread = (TicketThread) data;
                // Whatever the callback's name suggests, it receives the result of the update
                // call.
                callback.onThreadDetailsCallback(ticketThread);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.updateThread(query, threadId, params, portalCallback).enqueue(apiCallback);
    }
}
