/*
 * Downloads one ticket attachment by ticket and attachment id. It defines no ApiCallback of its
 * own; the enqueued call is handled by a DownloadAttachmentHandler created on the stored
 * repository and given the DownloadAttachmentCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public class DownloadAttachmentRequest extends DeskBaseAPIRepository.ApiRequest{

    public final CommunityRepository repository;

    public final String ticketId;

    public final String attachmentId;

    public final ZDPortalCallback.DownloadAttachmentCallback callback;

    public DownloadAttachmentRequest(CommunityRepository repository, HashMap<String, String> map,
                              ZDPortalCallback callback, String ticketId, String attachmentId,
                              ZDPortalCallback.DownloadAttachmentCallback detailsCallback) {

        repository.super(map, callback);
        // Kept because the handler is an inner class that needs this repository as its enclosing
        // instance.
        this.repository = repository;
        this.ticketId = ticketId;
        this.attachmentId = attachmentId;
        this.callback = detailsCallback;
    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // No callback runs on this early return.
            return;
        }
        DeskBaseAPIRepository.networkInterface.downloadAttachment(ticketId, attachmentId, map, portalCallback)
                .enqueue(repository.new DownloadAttachmentHandler(callback));
    }
}
