// Stand-in for the help-desk SDK's ticket API facade (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api;

import java.io.File;
import java.util.HashMap;

public class ZDPortalTicketsAPI {

    public static void uploadAttachment(ZDPortalCallback.UploadAttachmentCallback callback, File file, HashMap<String, String> params) {
        callback.onException(new ZDPortalException(106, "Server exception"));
    }

    public static void addComment(ZDPortalCallback.TicketCommentCallback callback, String ticketId, HashMap<String, Object> commentData,
                                  HashMap<String, String> params, boolean includeDetails) {
        callback.onException(new ZDPortalException(106, "Server exception"));
    }

    public static void createTicket(ZDPortalCallback.CreateTicketCallback callback, HashMap<String, Object> ticketData, HashMap<String, String> params) {
        callback.onException(new ZDPortalException(106, "Server exception"));
    }
}
