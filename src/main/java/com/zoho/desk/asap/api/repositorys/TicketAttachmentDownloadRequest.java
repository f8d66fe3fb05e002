/*
 * Downloads one ticket attachment identified by ticket, thread and attachment ids. After the base
 * run() leaves error null, it calls downloadTicketAttachment. The response goes to a
 * DownloadAttachmentHandler, which receives the DownloadAttachmentCallback, so no result handling
 * is done in this class.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public class TicketAttachmentDownloadRequest extends DeskBaseAPIRepository.ApiRequest {

    public TicketAttachmentDownloadRequest(TicketRepository ticketsRepository, HashMap params, ZDPortalCallback callback, String ticketId, String threadId, String attachmentId, ZDPortalCallback.DownloadAttachmentCallback downloadAttachmentCallback) {
        ticketsRepository.super(params, callback);
        this.ticketsRepository = ticketsRepository;
        this.ticketId = ticketId;
        this.threadId = threadId;
        this.attachmentId = attachmentId;
        this.downloadAttachmentCallback = downloadAttachmentCallback;
    }

    /**
     * The repository is kept because DownloadAttachmentHandler is an inner class of
     * TicketRepository, and run() needs this instance to create it.
     */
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

        DeskBaseAPIRepository.networkInterface.downloadTicketAttachment(ticketId, threadId, attachmentId, headers, params).enqueue(ticketsRepository.new DownloadAttachmentHandler(downloadAttachmentCallback) );

    }
}
