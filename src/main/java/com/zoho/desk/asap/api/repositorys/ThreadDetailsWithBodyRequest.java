/*
 * Sends a JSON body to submitThread for a given ticket and thread and delivers the TicketThread
 * returned to a ThreadDetailsCallback. It takes the same ids and callback type as
 * ThreadDetailsRequest plus the body, and reports through the same onThreadDetailsCallback method,
 * so the callback alone does not show which request produced the thread.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketThread;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class ThreadDetailsWithBodyRequest extends DeskBaseAPIRepository.ApiRequest{

    public final JsonObject requestBody;

    public final String ticketId;

    public final String threadId;

    public final ZDPortalCallback.ThreadDetailsCallback callback;

    public ThreadDetailsWithBodyRequest(TicketRepository repository, HashMap<String, String> map,
                                 ZDPortalCallback callback, JsonObject requestBody, String ticketId,
                                 String threadId, ZDPortalCallback.ThreadDetailsCallback detailsCallback) {

        repository.super(map, callback);
        // The body is stored by reference, so changes made to it before run() are what gets sent.
        this.requestBody = requestBody;
        this.ticketId = ticketId;
        this.threadId = threadId;
        this.callback = detailsCallback;
    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // An exception left by super.run() ends the request before submitThread is enqueued.
            return;
        }
        DeskBaseAPIRepository.networkInterface.submitThread(requestBody, ticketId, threadId, map, portalCallback)
                .enqueue(new ApiCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        TicketThread thread = (TicketThread) result;
                        callback.onThreadDetailsCallback(thread);
                    }

                    @Override
                    public void onFailure(ZDPortalException e) {
                        callback.onException(e);
                    }
                });
    }
}
