// Stand-in for the help-desk SDK's callback interfaces (not in the bundled SDK), written from their callers.
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;

public interface ZDPortalCallback {

    void onException(ZDPortalException exception);

    interface SetUserCallback extends ZDPortalCallback {
        void onUserSetSuccess();
    }

    interface CreateTicketCallback extends ZDPortalCallback {
        void onTicketCreated(Ticket ticket);
    }

    interface TicketCommentCallback extends ZDPortalCallback {
        void onTicketComment(TicketComment ticketComment);
    }

    interface UploadAttachmentCallback extends ZDPortalCallback {
        void onAttachmentUploaded(ASAPAttachmentUploadResponse response);

        void attachProgress(float progress);
    }
}
