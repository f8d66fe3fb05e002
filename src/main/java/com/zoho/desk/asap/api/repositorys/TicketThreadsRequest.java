/*
 * Loads the threads of one ticket and hands the TicketThreads to a ThreadsCallback. run() calls
 * the base run() first and returns if error is non-null. It then sends ticketId with headers and
 * params to getTicketThreads, passing success to onThreadsDownloaded and failure to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketThreads;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class TicketThreadsRequest extends DeskBaseAPIRepository.ApiRequest {

    public TicketThreadsRequest(TicketRepository repository, HashMap params, ZDPortalCallback callback, String ticketId, ZDPortalCallback.ThreadsCallback threadsCallback) {
        repository.super(params, callback);
        // ticketId is stored as given; a null id is not checked here and is forwarded to
        // getTicketThreads.
        this.ticketId = ticketId;
        this.threadsCallback = threadsCallback;
    }

    public final String ticketId;
    public final ZDPortalCallback.ThreadsCallback threadsCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        DeskBaseAPIRepository.networkInterface.getTicketThreads(ticketId, headers, params).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                TicketThreads ticketThreads = (TicketThreads) result;
                threadsCallback.onThreadsDownloaded(ticketThreads);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                threadsCallback.onException(exception);
            }
        });

    }
}
