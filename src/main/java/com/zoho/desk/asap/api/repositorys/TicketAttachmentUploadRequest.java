/*
 * Uploads a file as a ticket attachment and reports the upload response to an
 * UploadAttachmentCallback. The file goes to the UploadAttachmentRequest base, and run() uploads
 * the inherited part field through uploadTicketAttachment unless super.run() recorded an
 * exception. It matches CommunityAttachmentUploadRequest apart from the endpoint.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.io.File;
import java.util.HashMap;

public class TicketAttachmentUploadRequest extends DeskBaseAPIRepository.UploadAttachmentRequest{

    public final ZDPortalCallback.UploadAttachmentCallback callback;

    public TicketAttachmentUploadRequest(TicketRepository repository, HashMap<String, String> map,
                                  ZDPortalCallback.UploadAttachmentCallback callback,
                                  File file, ZDPortalCallback.UploadAttachmentCallback detailsCallback) {

        // The first callback goes to the base; detailsCallback, of the same type, receives the
        // result.
        repository.super(map, callback, file);
        this.callback = detailsCallback;
    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // No callback runs on this early return.
            return;
        }
        DeskBaseAPIRepository.networkInterface.uploadTicketAttachment(part, map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                ASAPAttachmentUploadResponse userAttachment = (ASAPAttachmentUploadResponse) result;
                callback.onAttachmentUploaded(userAttachment);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
