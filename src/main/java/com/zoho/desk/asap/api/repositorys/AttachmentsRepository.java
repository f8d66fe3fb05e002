/*
 * Lists the attachments of one ticket, with a TicketRepository as parent. It delivers the
 * ASAPAttachmentsList to the attachments callback, and failures arrive at the same callback's
 * onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAttachmentsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class AttachmentsRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.AttachmentsCallback callback;
    public final String ticketId;

    /**
     * params goes to the base request, and run reads it back through the inherited params field
     * when it builds the call.
     */
    public AttachmentsRepository(TicketRepository parentRepository, HashMap params, ZDPortalCallback callBack, String ticketId, ZDPortalCallback.AttachmentsCallback callback) {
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
        Call<ASAPAttachmentsList> call = DeskBaseAPIRepository.networkInterface.getAttachments(ticketId, params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // The cast relies on onSuccess receiving the body already parsed as
                // ASAPAttachmentsList, the type the Call was declared with.
                ASAPAttachmentsList response = (ASAPAttachmentsList) object;
                callback.onAttachmentsDownloaded(response);
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });

    }
}
