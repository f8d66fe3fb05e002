/*
 * Fetches one thread of a ticket, named by ticket id and thread id, and delivers it as a
 * TicketThread to a ThreadDetailsCallback. run() lets the base request run, stops on a recorded
 * exception, and otherwise enqueues getThreadDetails, routing success and failure to the stored
 * callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketThread;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class ThreadDetailsRequest extends DeskBaseAPIRepository.ApiRequest{

    public final String ticketId;

    public final String threadId;

    public final ZDPortalCallback.ThreadDetailsCallback callback;

    public ThreadDetailsRequest(TicketRepository repository, HashMap<String, String> map,
                         ZDPortalCallback callback, String ticketId, String threadId,
                         ZDPortalCallback.ThreadDetailsCallback detailsCallback) {

        // Qualified super call binding this inner request to the TicketRepository.
        repository.super(map, callback);
        this.ticketId = ticketId;
        this.threadId = threadId;
        this.callback = detailsCallback;
    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // Returns without calling callback.
            return;
        }
        DeskBaseAPIRepository.networkInterface.getThreadDetails(ticketId, threadId, map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                TicketThread thread = (TicketThread) result;
                // The same ThreadDetailsCallback method is used when a thread is submitted with a
                // body.
                callback.onThreadDetailsCallback(thread);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
