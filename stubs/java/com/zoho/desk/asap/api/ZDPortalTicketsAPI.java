// Stand-in for the help-desk SDK's ticket API facade (not in the bundled SDK), written from its callers:
// each call is one of the bundled request classes, sent for the signed-in user.
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.repositorys.CreateTicketRequest;
import com.zoho.desk.asap.api.repositorys.TicketAttachmentUploadRequest;
import com.zoho.desk.asap.api.repositorys.TicketCommentRequest;
import com.zoho.desk.asap.api.repositorys.TicketRepository;
import com.zoho.desk.asap.api.util.APIProviderUtil;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.io.File;
import java.util.HashMap;

public class ZDPortalTicketsAPI {

    /** Uploads a file; the id in the response is what a ticket or comment then names in attachmentIds. */
    public static void uploadAttachment(ZDPortalCallback.UploadAttachmentCallback callback, File file, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.checkFileExistanceAndThrowError(callback, file);
            if (file != null && file.exists()) {
                repository.sendAuthenticatedAPI(new TicketAttachmentUploadRequest(repository, params, callback, file, callback));
            }
        }
    }

    /** commentData: content, attachmentIds, ... as the comment's JSON body. */
    public static void addComment(ZDPortalCallback.TicketCommentCallback callback, String ticketId, HashMap<String, Object> commentData,
                                  HashMap<String, String> params, boolean includeDetails) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new TicketCommentRequest(repository, params, callback,
                    APIProviderUtil.convertToJson(commentData), ticketId, includeDetails, callback));
        }
    }

    public static void createTicket(ZDPortalCallback.CreateTicketCallback callback, HashMap<String, Object> ticketData, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new CreateTicketRequest(repository, params, callback,
                    APIProviderUtil.convertToJson(ticketData), callback));
        }
    }
}
