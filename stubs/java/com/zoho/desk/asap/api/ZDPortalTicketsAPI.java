// Stand-in for the help-desk SDK's ticket API facade (not in the bundled SDK), written from its callers:
// each call is one of the bundled request classes, sent for the signed-in user (a guest ticket needs none).
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.repositorys.AttachmentDeleteFromPortalRepository;
import com.zoho.desk.asap.api.repositorys.AttachmentDownloadRepository;
import com.zoho.desk.asap.api.repositorys.AttachmentsRepository;
import com.zoho.desk.asap.api.repositorys.CreateTicketRequest;
import com.zoho.desk.asap.api.repositorys.DeleteTopicCommentRequest;
import com.zoho.desk.asap.api.repositorys.GuestTicketCreateTask;
import com.zoho.desk.asap.api.repositorys.LayoutRulesRequest;
import com.zoho.desk.asap.api.repositorys.TemplateDetailsTask;
import com.zoho.desk.asap.api.repositorys.TemplatesListTask;
import com.zoho.desk.asap.api.repositorys.ThreadDetailsRequest;
import com.zoho.desk.asap.api.repositorys.ThreadDetailsRequest2;
import com.zoho.desk.asap.api.repositorys.ThreadDetailsWithBodyRequest;
import com.zoho.desk.asap.api.repositorys.TicketAttachmentDownloadRequest;
import com.zoho.desk.asap.api.repositorys.TicketAttachmentFetchRequest;
import com.zoho.desk.asap.api.repositorys.TicketAttachmentUploadRequest;
import com.zoho.desk.asap.api.repositorys.TicketCommentRequest;
import com.zoho.desk.asap.api.repositorys.TicketCommentRequest2;
import com.zoho.desk.asap.api.repositorys.TicketConversationRequest;
import com.zoho.desk.asap.api.repositorys.TicketDetailsRequest;
import com.zoho.desk.asap.api.repositorys.TicketDetailsRequest2;
import com.zoho.desk.asap.api.repositorys.TicketFieldsRequest;
import com.zoho.desk.asap.api.repositorys.TicketFormTask;
import com.zoho.desk.asap.api.repositorys.TicketRepository;
import com.zoho.desk.asap.api.repositorys.TicketResolutionRepository;
import com.zoho.desk.asap.api.repositorys.TicketsListFilteredRequest;
import com.zoho.desk.asap.api.repositorys.TicketsListRequest;
import com.zoho.desk.asap.api.repositorys.ValidationRulesTask;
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

    public static void createGuestTicket(ZDPortalCallback.CreateGuestTicketCallback callback, HashMap<String, Object> ticketData, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendGuestAPI(new GuestTicketCreateTask(repository, params, callback, APIProviderUtil.convertToJson(ticketData), callback));
        }
    }

    /** The user's tickets, one page (from, limit; status filters). */
    public static void getTicketsList(ZDPortalCallback.TicketsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new TicketsListRequest(repository, params, callback, callback));
        }
    }

    /** The user's tickets matching the params (searchStr in the subject, status, ...). */
    public static void searchTickets(ZDPortalCallback.TicketsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new TicketsListFilteredRequest(repository, params, callback, callback));
        }
    }

    public static void getTicketDetails(ZDPortalCallback.TicketDetailsCallback callback, String ticketId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new TicketDetailsRequest(repository, params, callback, ticketId, callback));
        }
    }

    /** ticketData: the properties to change (status, ...). */
    public static void updateTicket(ZDPortalCallback.TicketDetailsCallback callback, String ticketId, HashMap<String, Object> ticketData, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new TicketDetailsRequest2(repository, params, callback,
                    APIProviderUtil.convertToJson(ticketData), ticketId, callback));
        }
    }

    /** The fields of a department's layout (params: departmentId, layoutId); include names what each field carries. */
    public static void getTicketFields(ZDPortalCallback.TicketFieldsCallback callback, HashMap<String, String> params, String include) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            HashMap<String, String> fieldParams = repository.checkAndAddParams(new HashMap<>(), params);
            fieldParams.put("include", include);
            repository.sendAPI(new TicketFieldsRequest(repository, fieldParams, callback, null, callback));
        }
    }

    /** The add-ticket form of a department's layout (params: departmentId, layoutId): its sections with their fields. */
    public static void getTicketForm(ZDPortalCallback.TicketFormCallback callback, HashMap<String, String> params, String include) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            HashMap<String, String> formParams = repository.checkAndAddParams(new HashMap<>(), params);
            formParams.put("include", include);
            repository.sendAPI(new TicketFormTask(repository, formParams, callback, null, callback));
        }
    }

    public static void getLayoutRules(ZDPortalCallback.LayoutRulesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAPI(new LayoutRulesRequest(repository, params, callback, callback));
        }
    }

    public static void getValidationRules(ZDPortalCallback.ValidationRulesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAPI(new ValidationRulesTask(repository, params, callback, callback));
        }
    }

    public static void getTemplatesList(ZDPortalCallback.TemplatesListCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAPI(new TemplatesListTask(repository, params, callback, callback));
        }
    }

    public static void getTemplateDetails(ZDPortalCallback.TemplatesDetailsCallback callback, String templateId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAPI(new TemplateDetailsTask(repository, params, callback, templateId, callback));
        }
    }

    /** The ticket's threads and comments together, newest first (from, limit); each item names its type. */
    public static void getTicketConversation(ZDPortalCallback.TicketConversationCallback callback, String ticketId, HashMap<String, String> params, boolean isPrivate) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new TicketConversationRequest(repository, params, callback, ticketId, isPrivate, callback));
        }
    }

    public static void getThreadDetails(ZDPortalCallback.ThreadDetailsCallback callback, String ticketId, String threadId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new ThreadDetailsRequest(repository, params, callback, ticketId, threadId, callback));
        }
    }

    /** A reply on the ticket; threadData: content, isDraft, uploads (attachment ids). */
    public static void addThread(ZDPortalCallback.ThreadDetailsCallback callback, String ticketId, HashMap<String, Object> threadData, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new ThreadDetailsWithBodyRequest(repository, params, callback,
                    APIProviderUtil.convertToJson(threadData), ticketId, null, callback));
        }
    }

    /** Changes a draft reply (isDraft false sends it). */
    public static void updateThread(ZDPortalCallback.ThreadDetailsCallback callback, String ticketId, String threadId, HashMap<String, Object> threadData, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new ThreadDetailsRequest2(repository, params, callback,
                    APIProviderUtil.convertToJson(threadData), threadId, callback));
        }
    }

    public static void updateComment(ZDPortalCallback.TicketCommentCallback callback, String ticketId, String commentId, HashMap<String, Object> commentData,
                                     HashMap<String, String> params, boolean isPublic) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new TicketCommentRequest2(repository, params, callback,
                    APIProviderUtil.convertToJson(commentData), ticketId, commentId, isPublic, callback));
        }
    }

    public static void getTicketAttachments(ZDPortalCallback.AttachmentsCallback callback, String ticketId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new AttachmentsRepository(repository, params, callback, ticketId, callback));
        }
    }

    public static void getTicketResolution(ZDPortalCallback.TicketResolutionCallback callback, String ticketId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new TicketResolutionRepository(repository, params, callback, ticketId, callback));
        }
    }

    /** Deletes an uploaded file that no ticket or comment names yet. */
    public static void deleteAttachment(ZDPortalCallback.AttachmentDeleteCallback callback, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new AttachmentDeleteFromPortalRepository(repository, params, callback, attachmentId, callback));
        }
    }

    /** The content of a file attached to the ticket itself. */
    public static void downloadTicketAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String ticketId, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new AttachmentDownloadRepository(repository, params, callback, ticketId, attachmentId, callback));
        }
    }

    public static void downloadTicketThreadAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String ticketId, String threadId, String attachmentId,
                                                      HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new TicketAttachmentDownloadRequest(repository, params, callback, ticketId, threadId, attachmentId, callback));
        }
    }

    public static void downloadTicketCommentAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String ticketId, String commentId, String attachmentId,
                                                       HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new TicketAttachmentFetchRequest(repository, params, callback, ticketId, commentId, attachmentId, callback));
        }
    }

    /** Deletes one of the user's comments on the ticket. */
    public static void deleteTicketComment(ZDPortalCallback.CommentDeleteCallback callback, String ticketId, String commentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAuthenticatedAPI(new DeleteTopicCommentRequest(repository, params, callback, ticketId, commentId, callback));
        }
    }
}
