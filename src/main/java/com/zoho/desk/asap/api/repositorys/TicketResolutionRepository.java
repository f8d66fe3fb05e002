/*
 * Fetches the resolution of one ticket and returns the TicketResolution, or the exception, to a
 * TicketResolutionCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketResolution;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class TicketResolutionRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.TicketResolutionCallback callback;
    public final String ticketId;

    /**
     * callBack is the generic callback for the base request. callback shadows the field and is the
     * typed resolution callback that this.callback stores.
     */
    public TicketResolutionRepository(TicketRepository parentRepository, HashMap params, ZDPortalCallback callBack, String ticketId, ZDPortalCallback.TicketResolutionCallback callback) {
        parentRepository.super(params, callBack);
        this.callback = callback;
        this.ticketId = ticketId;

    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        // ticketId goes in ahead of params. The call is only reached when no exception was set by
        // the time the base step ended.
        Call<TicketResolution> call = DeskBaseAPIRepository.networkInterface.getTicketResolution(ticketId, params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                TicketResolution response = (TicketResolution) object;
                callback.onResolutionDownloaded(response);
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });

    }
}
