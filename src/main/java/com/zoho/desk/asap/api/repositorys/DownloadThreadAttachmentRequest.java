/*
 * Downloads one attachment of a ticket thread, identified by ticket, thread and attachment ids.
 * The enqueued call is handled by a DownloadAttachmentHandler built on the stored repository,
 * which receives the DownloadAttachmentCallback; this class adds no result handling of its own.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public class DownloadThreadAttachmentRequest extends DeskBaseAPIRepository.ApiRequest{

    public final CommunityRepository repository;

    public final String ticketId;

    public final String threadId;

    public final String attachmentId;

    public final ZDPortalCallback.DownloadAttachmentCallback callback;

    public DownloadThreadAttachmentRequest(CommunityRepository repository, HashMap<String, String> map,
                                    ZDPortalCallback callback, String ticketId, String threadId,
                                    String attachmentId,
                                    ZDPortalCallback.DownloadAttachmentCallback detailsCallback) {

        repository.super(map, callback);
        // Stored because repository.new needs the enclosing instance for the handler.
        this.repository = repository;
        this.ticketId = ticketId;
        this.threadId = threadId;
        this.attachmentId = attachmentId;
        this.callback = detailsCallback;
    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // An exception left by super.run() ends the request before the download is enqueued.
            return;
        }
        DeskBaseAPIRepository.networkInterface.downloadThreadAttachment(ticketId, threadId, attachmentId, map, portalCallback)
                .enqueue(repository.new DownloadAttachmentHandler(callback));
    }
}
