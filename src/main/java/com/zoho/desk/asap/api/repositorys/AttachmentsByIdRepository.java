/*
 * Fetches the attachment list for a ticket id within a department and returns the
 * ASAPAttachmentsList or the error to an AttachmentsCallback. It is built from an
 * ArticleRepository, while AttachmentsRepository uses a TicketRepository, and both deliver to the
 * same callback type.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAttachmentsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class AttachmentsByIdRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.AttachmentsCallback callback;
    public final String ticketId;
    public final String departmentId;

    public AttachmentsByIdRepository(ArticleRepository parentRepository, HashMap params, ZDPortalCallback callBack, String ticketId, String departmentId, ZDPortalCallback.AttachmentsCallback callback) {
        parentRepository.super(params, callBack);
        this.callback = callback;
        this.ticketId = ticketId;
        this.departmentId = departmentId;

    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        // Neither id is checked in this class, so whatever the constructor received, null
        // included, is passed to getAttachmentsById ahead of params.
        Call<ASAPAttachmentsList> call = DeskBaseAPIRepository.networkInterface.getAttachmentsById(ticketId, departmentId, params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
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
