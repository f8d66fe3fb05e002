/*
 * Asks the network interface to download one attachment, identified by ticket, thread and
 * attachment id, and passes the response to the article repository's DownloadAttachmentHandler,
 * which reports to the download callback. run() skips the download when the base run left an
 * exception.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public class AttachmentDownloadRequest extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Kept because creating the inner DownloadAttachmentHandler needs an explicit enclosing
     * repository instance.
     */
    public final ArticleRepository outerRepository;

    public final String ticketId;

    public final String threadId;

    public final String attachmentId;

    public final ZDPortalCallback.DownloadAttachmentCallback callback;

    public AttachmentDownloadRequest(ArticleRepository repository,
                                     HashMap params,
                                     ZDPortalCallback portalCallback,
                                     String ticketId, String threadId,
                                     String attachmentId,
                                     ZDPortalCallback.DownloadAttachmentCallback callback) {
        repository.super(params, portalCallback);
        outerRepository = repository;
        this.ticketId = ticketId;
        this.threadId = threadId;
        this.attachmentId = attachmentId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        // The handler, not this class, turns the response into calls on callback.
        DeskBaseAPIRepository.networkInterface.downloadAttachment(ticketId, threadId, attachmentId, params, portalCallback)
                .enqueue(outerRepository.new DownloadAttachmentHandler(callback));

    }
}
