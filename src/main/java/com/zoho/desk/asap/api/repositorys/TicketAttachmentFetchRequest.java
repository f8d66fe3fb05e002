/*
 * Requests a ticket attachment through fetchTicketAttachment, using the same ids and the same
 * DownloadAttachmentHandler as the download request; only the network method differs. Once the
 * base run() leaves error null, the handler is bound to the stored TicketRepository and given the
 * DownloadAttachmentCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public class TicketAttachmentFetchRequest extends DeskBaseAPIRepository.ApiRequest {

    public TicketAttachmentFetchRequest(TicketRepository ticketsRepository, HashMap params, ZDPortalCallback callback, String ticketId, String threadId, String attachmentId, ZDPortalCallback.DownloadAttachmentCallback downloadAttachmentCallback) {
        ticketsRepository.super(params, callback);
        this.ticketsRepository = ticketsRepository;
        this.ticketId = ticketId;
        this.threadId = threadId;
        this.attachmentId = attachmentId;
        this.downloadAttachmentCallback = downloadAttachmentCallback;
    }

    public final TicketRepository ticketsRepository;
    public final String ticketId;
    public final String threadId;
    public final String attachmentId;
    public final ZDPortalCallback.DownloadAttachmentCallback downloadAttachmentCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        // Each run() creates a new handler instance, so repeated runs never share a handler
        // object.
        DeskBaseAPIRepository.networkInterface.fetchTicketAttachment(ticketId, threadId, attachmentId, headers, params).enqueue(ticketsRepository.new DownloadAttachmentHandler(downloadAttachmentCallback));

    }
}
