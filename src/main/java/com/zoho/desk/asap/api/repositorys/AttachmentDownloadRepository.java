/*
 * Downloads one ticket attachment as a raw ResponseBody. Instead of an anonymous ApiCallback, it
 * passes the reply to a DownloadAttachmentHandler created from the parent TicketRepository, and
 * that handler reports to the download callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class AttachmentDownloadRepository extends DeskBaseAPIRepository.ApiRequest {
    /**
     * The parent is stored, unlike in the other requests, because the inner
     * DownloadAttachmentHandler can only be created through an enclosing TicketRepository
     * instance, as parentRepository.new shows in run.
     */
    public final TicketRepository parentRepository;
    public final ZDPortalCallback.DownloadAttachmentCallback callback;
    public final String ticketId;
    public final String attachmentId;

    public AttachmentDownloadRepository(TicketRepository parentRepository, HashMap params, ZDPortalCallback callBack, String ticketId, String attachmentId, ZDPortalCallback.DownloadAttachmentCallback callback) {
        parentRepository.super(params, callBack);
        this.parentRepository = parentRepository;
        this.callback = callback;
        this.ticketId = ticketId;
        this.attachmentId = attachmentId;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        Call<ResponseBody> call = DeskBaseAPIRepository.networkInterface.downloadAttachment(ticketId, attachmentId, params, authHeader);
        call.enqueue(parentRepository.new DownloadAttachmentHandler(callback));
    }
}
