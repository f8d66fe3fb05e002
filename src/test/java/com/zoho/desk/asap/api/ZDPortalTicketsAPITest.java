/*
 * Exercises sign-in, attachment upload, download and delete, ticket creation, listing, search,
 * update, comments and replies, and the department, layout and form lookups. Tests that write data
 * sign in first. Those whose users create tickets build an email from System.nanoTime, so tickets
 * from earlier runs never appear in their lists. Each helper wraps one static tickets API call in
 * a Result. Ids flow from call to call: attachments are uploaded first and then named by id on a
 * ticket or comment. Refusals are checked through the error codes 400, 401 and 404.
 */
package com.zoho.desk.asap.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.Department;
import com.zoho.desk.asap.api.response.DepartmentsList;
import com.zoho.desk.asap.api.response.Layout;
import com.zoho.desk.asap.api.response.Layouts;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.api.response.TicketConversation;
import com.zoho.desk.asap.api.response.TicketField;
import com.zoho.desk.asap.api.response.TicketFieldsList;
import com.zoho.desk.asap.api.response.TicketForm;
import com.zoho.desk.asap.api.response.TicketSection;
import com.zoho.desk.asap.api.response.TicketThread;
import com.zoho.desk.asap.api.response.TicketsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Sign-in, attachments, tickets and comments against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZDPortalTicketsAPITest extends PortalTestBase {

    /**
     * Writes the content to a file in the app cache, uploads it and blocks for the response. The
     * progress callback appends each report to a list, and the last report must be 100. An upload
     * that never reports progress leaves the list empty, so reading its last element throws.
     */
    private ASAPAttachmentUploadResponse upload(String name, String content) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        Result<ASAPAttachmentUploadResponse> r = new Result<>();
        List<Float> progress = new ArrayList<>();
        ZDPortalTicketsAPI.uploadAttachment(new ZDPortalCallback.UploadAttachmentCallback() {
            @Override public void onAttachmentUploaded(ASAPAttachmentUploadResponse response) { r.ok(response); }

            @Override public void attachProgress(float p) { progress.add(p); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, file, null);
        ASAPAttachmentUploadResponse response = r.get();
        assertEquals(100f, progress.get(progress.size() - 1), 0.01f);
        return response;
    }

    /**
     * Posts a comment with the fixed text SaveData, naming the given attachment ids. A null list
     * or null ids go into the map as they are. Returns the pending Result, so tests can read
     * either the comment or the error code.
     */
    private Result<TicketComment> comment(String ticketId, List<String> attachmentIds) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("content", "SaveData");
        data.put("attachmentIds", attachmentIds);
        Result<TicketComment> r = new Result<>();
        ZDPortalTicketsAPI.addComment(new ZDPortalCallback.TicketCommentCallback() {
            @Override public void onTicketComment(TicketComment c) { r.ok(c); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, ticketId, data, null, true);
        return r;
    }

    private Ticket createTicket(String subject) throws Exception {
        return createTicket(subject, null);
    }

    /**
     * Sends a fixed description. The department id may be null, as the one-argument form passes,
     * and the key is put in the map either way.
     */
    private Ticket createTicket(String subject, String departmentId) throws Exception {
        HashMap<String, Object> data = new HashMap<>();
        data.put("subject", subject);
        data.put("description", "The game lost my progress");
        data.put("departmentId", departmentId);
        Result<Ticket> r = new Result<>();
        ZDPortalTicketsAPI.createTicket(new ZDPortalCallback.CreateTicketCallback() {
            @Override public void onTicketCreated(Ticket t) { r.ok(t); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, data, null);
        return r.get();
    }

    @Test
    public void jwtFromLoginPageSignsTheUserIn() throws Exception {
        // A successful JWT login is expected to leave the SDK reporting a signed-in user.
        signIn("player1@example.org");
        assertTrue(sdk.isUserSignedIn());
    }

    @Test
    public void forgedJwtIsRefusedWithPortalException() throws Exception {
        String jwt = jwtFromLoginPage("player2@example.org");
        Result<Boolean> r = new Result<>();
        // Keeps the header, the payload and the last dot, and replaces only the signature. The
        // token still has the JWT shape but fails verification, and the portal answers 401.
        sdk.loginWithJWTToken(jwt.substring(0, jwt.lastIndexOf('.') + 1) + "forged", new ZDPortalCallback.SetUserCallback() {
            @Override public void onUserSetSuccess() { r.ok(true); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        });
        // await is used rather than get, because get would throw on the refusal this test expects.
        r.await();
        assertNotNull("a forged JWT must not sign in", r.error.get());
        assertEquals(401, r.error.get().getErrorCode());
    }

    @Test
    public void uploadedAttachmentGetsAnId() throws Exception {
        signIn("player3@example.org");
        // The response names the file as uploaded and carries a new id.
        ASAPAttachmentUploadResponse response = upload("save.dat", "level=7");
        assertNotNull(response.getId());
        assertEquals("save.dat", response.getName());
    }

    @Test
    public void commentOnCreatedTicketCarriesBothAttachmentIds() throws Exception {
        signIn("player4@example.org");
        // Two uploads come before the ticket exists. Their ids are later named on a comment.
        String saveId = upload("save.dat", "level=9").getId();
        String infoId = upload("info.json", "{\"Device\":\"x\"}").getId();
        Ticket ticket = createTicket("Lost progress");
        assertNotNull(ticket.getId());

        // Both ids are attached in the order given, and the comment returns them in that order
        // with their file names.
        TicketComment comment = comment(ticket.getId(), Arrays.asList(saveId, infoId)).get();

        assertEquals("SaveData", comment.getContent());
        assertEquals(2, comment.getAttachments().size());
        assertEquals(saveId, comment.getAttachments().get(0).getId());
        assertEquals("save.dat", comment.getAttachments().get(0).getName());
        assertEquals(infoId, comment.getAttachments().get(1).getId());
        assertEquals("info.json", comment.getAttachments().get(1).getName());
    }

    @Test
    public void commentNamingAttachmentsNotYetUploadedIsRefused() throws Exception {
        signIn("player5@example.org");
        Ticket ticket = createTicket("No ids yet");
        // Null ids stand for uploads that have not finished. A comment naming them is refused with
        // 400.
        Result<TicketComment> r = comment(ticket.getId(), Arrays.asList(null, null)).await();
        assertNotNull(r.error.get());
        assertEquals(400, r.error.get().getErrorCode());
    }

    /**
     * Pairs up alternate arguments as key and value. Callers must pass an even count: an odd count
     * reads past the array and throws.
     */
    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * With search set, calls searchTickets, which matches on searchStr; otherwise calls the
     * filtered list. Both hand back only the list data.
     */
    private List<Ticket> list(HashMap<String, String> params, boolean search) throws Exception {
        Result<List<Ticket>> r = new Result<>();
        ZDPortalCallback.TicketsCallback callback = new ZDPortalCallback.TicketsCallback() {
            @Override public void onTicketsListDownloaded(TicketsList list) { r.ok(list.getData()); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        };
        if (search) ZDPortalTicketsAPI.searchTickets(callback, params);
        else ZDPortalTicketsAPI.getTicketsList(callback, params);
        return r.get();
    }

    /**
     * Requests the first page of up to 20 items. Each item is a map whose type key tells comments
     * from threads.
     */
    private List<HashMap<String, Object>> conversation(String ticketId) throws Exception {
        Result<TicketConversation> r = new Result<>();
        ZDPortalTicketsAPI.getTicketConversation(new ZDPortalCallback.TicketConversationCallback() {
            @Override public void onConversationDownloaded(TicketConversation c) { r.ok(c); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, ticketId, params("from", "1", "limit", "20"), true);
        return r.get().getData();
    }

    /**
     * Adapts a thread callback to a Result. Adding a reply and updating one share this adapter.
     */
    private static ZDPortalCallback.ThreadDetailsCallback into(Result<TicketThread> r) {
        return new ZDPortalCallback.ThreadDetailsCallback() {
            @Override public void onThreadDetailsCallback(TicketThread t) { r.ok(t); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        };
    }

    /**
     * isDraft set to true stores the reply as a draft, which updateThread can later send.
     */
    private static HashMap<String, Object> reply(String content, boolean isDraft) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("content", content);
        data.put("isDraft", isDraft);
        return data;
    }

    @Test
    public void departmentLayoutFormStartsWithTheMandatorySubject() throws Exception {
        Result<DepartmentsList> departments = new Result<>();
        ZDPortalAPI.getDepartments(new ZDPortalCallback.DepartmensCallback() {
            @Override public void onDepartmentsDownloaded(DepartmentsList list) { departments.ok(list); }

            @Override public void onException(ZDPortalException e) { departments.fail(e); }
        }, null);
        // Billing is the second department in the portal's order. No sign-in is needed for these
        // lookups.
        Department billing = departments.get().getData().get(1);
        assertEquals("Billing", billing.getName());

        Result<Layouts> layouts = new Result<>();
        ZDPortalAPI.getLayouts(new ZDPortalCallback.LayoutsCallback() {
            @Override public void onLayoutsDownloaded(Layouts l) { layouts.ok(l); }

            @Override public void onException(ZDPortalException e) { layouts.fail(e); }
        }, params("departmentId", billing.getId()));
        // The first layout of that department feeds the form request.
        Layout layout = layouts.get().getData().get(0);

        Result<TicketForm> form = new Result<>();
        ZDPortalTicketsAPI.getTicketForm(new ZDPortalCallback.TicketFormCallback() {
            @Override public void onTicketFormDownloaded(TicketForm f) { form.ok(f); }

            @Override public void onException(ZDPortalException e) { form.fail(e); }
        }, params("departmentId", billing.getId(), "layoutId", layout.getId()), "multiLayout,providePHIDetails,showIsNested");
        // The first field of the first section is expected to be the subject, marked mandatory.
        List<TicketSection> sections = form.get().getForm().getSections();
        TicketField subject = sections.get(0).getFields().get(0);
        assertEquals("subject", subject.getApiName());
        assertTrue(subject.isMandatory());

        Result<TicketFieldsList> fields = new Result<>();
        ZDPortalTicketsAPI.getTicketFields(new ZDPortalCallback.TicketFieldsCallback() {
            @Override public void onTicketFieldsDownloaded(TicketFieldsList f) { fields.ok(f); }

            @Override public void onException(ZDPortalException e) { fields.fail(e); }
        }, params("departmentId", billing.getId(), "layoutId", "no-such-layout"), "apiName");
        assertEquals(400, fields.errorCode());
    }

    @Test
    public void createdTicketsAreListedNewestFirstOpenWithDetailsAndCloseOutOfTheOpenList() throws Exception {
        signIn("player6." + System.nanoTime() + "@example.org"); // a new user each run: the stand-in keeps tickets
        // The two tickets are created with different department ids. The first one's id is read
        // back from its details.
        Ticket first = createTicket("Crash on start", "2001");
        Ticket second = createTicket("Purchase missing", "2002");

        List<Ticket> open = list(params("from", "1", "limit", "20", "status", "Open"), false);
        // Open tickets come newest first, so the second ticket created leads the list.
        assertEquals(Arrays.asList(second.getId(), first.getId()), Arrays.asList(open.get(0).getId(), open.get(1).getId()));
        // Lowercase purchase matches only the ticket whose subject is Purchase missing.
        assertEquals(1, list(params("searchStr", "purchase"), true).size());

        Result<Ticket> details = new Result<>();
        ZDPortalTicketsAPI.getTicketDetails(new ZDPortalCallback.TicketDetailsCallback() {
            @Override public void onTicketDetailsCallback(Ticket t) { details.ok(t); }

            @Override public void onException(ZDPortalException e) { details.fail(e); }
        }, first.getId(), params("include", "products"));
        assertEquals("Crash on start", details.get().getSubject());
        assertEquals("2001", details.get().getDepartmentId());
        // No layout id was sent at creation, yet the details report 3001 as the layout.
        assertEquals("3001", details.get().getLayoutId());

        HashMap<String, Object> close = new HashMap<>();
        close.put("status", "Closed");
        Result<Ticket> closed = new Result<>();
        ZDPortalTicketsAPI.updateTicket(new ZDPortalCallback.TicketDetailsCallback() {
            @Override public void onTicketDetailsCallback(Ticket t) { closed.ok(t); }

            @Override public void onException(ZDPortalException e) { closed.fail(e); }
        }, first.getId(), close, null);
        assertEquals("Closed", closed.get().getStatus());
        // After the first ticket is closed, only the second is left in the open list, so the count
        // drops from 2 to 1. No paging parameters are sent here.
        assertEquals(1, list(params("status", "Open"), false).size());
    }

    @Test
    public void replyAndCommentJoinTheConversationAndADraftIsSentOnce() throws Exception {
        signIn("player7." + System.nanoTime() + "@example.org");
        // A new ticket's conversation already holds one item before any reply.
        String ticketId = createTicket("Stuck on level 3").getId();
        assertEquals(1, conversation(ticketId).size()); // the description

        Result<TicketThread> sent = new Result<>();
        // A reply sent at once, not as a draft.
        ZDPortalTicketsAPI.addThread(into(sent), ticketId, reply("Still stuck", false), null);
        assertEquals("Still stuck", sent.get().getContent());
        comment(ticketId, null).get();
        List<HashMap<String, Object>> items = conversation(ticketId);
        // Newest first: the comment added last leads, then the reply, then the description thread.
        assertEquals(Arrays.asList("comment", "thread", "thread"),
                Arrays.asList(items.get(0).get("type"), items.get(1).get("type"), items.get(2).get("type")));

        Result<TicketThread> draft = new Result<>();
        ZDPortalTicketsAPI.addThread(into(draft), ticketId, reply("Draft", true), null);
        // The draft is stored with its draft flag set.
        assertTrue(draft.get().isDraft());
        Result<TicketThread> published = new Result<>();
        // Updating the draft with isDraft false sends it. It keeps its id and moves to the top of
        // the conversation as the latest item.
        ZDPortalTicketsAPI.updateThread(into(published), ticketId, draft.get().getId(), reply("Found the key", false), null);
        assertEquals("Found the key", published.get().getContent());
        assertEquals(draft.get().getId(), conversation(ticketId).get(0).get("id"));

        Result<TicketThread> again = new Result<>();
        ZDPortalTicketsAPI.updateThread(into(again), ticketId, draft.get().getId(), reply("Changed", false), null);
        // A thread that has already been sent can no longer be updated, and the portal answers
        // 400.
        assertEquals(400, again.errorCode());
        Result<TicketThread> empty = new Result<>();
        ZDPortalTicketsAPI.addThread(into(empty), ticketId, reply(" ", false), null);
        // A reply of only whitespace is refused the same way as an empty one.
        assertEquals(400, empty.errorCode());
    }

    /**
     * Takes the download call as a lambda, so the ticket route and the comment route share one
     * callback. The stream is read fully inside the callback, and a read error is rethrown as an
     * AssertionError.
     */
    private String download(java.util.function.Consumer<ZDPortalCallback.DownloadAttachmentCallback> call) throws Exception {
        Result<String> r = new Result<>();
        call.accept(new ZDPortalCallback.DownloadAttachmentCallback() {
            @Override public void onAttachmentDownloaded(java.io.InputStream in) {
                try { r.ok(new String(in.readAllBytes(), StandardCharsets.UTF_8)); } catch (java.io.IOException e) { throw new AssertionError(e); }
            }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        });
        return r.get();
    }

    @Test
    public void attachmentsOfTicketAndCommentDownloadTheirContent() throws Exception {
        signIn("player8." + System.nanoTime() + "@example.org");
        String saveId = upload("save.dat", "level=12").getId();
        HashMap<String, Object> data = new HashMap<>();
        data.put("subject", "Save attached");
        // uploads holds the ids of attachments placed on the ticket itself rather than on a
        // comment.
        data.put("uploads", Arrays.asList(saveId));
        Result<Ticket> created = new Result<>();
        ZDPortalTicketsAPI.createTicket(new ZDPortalCallback.CreateTicketCallback() {
            @Override public void onTicketCreated(Ticket t) { created.ok(t); }

            @Override public void onException(ZDPortalException e) { created.fail(e); }
        }, data, null);
        String ticketId = created.get().getId();
        // The ticket's attachment downloads as exactly the bytes that were uploaded.
        assertEquals("level=12", download(cb -> ZDPortalTicketsAPI.downloadTicketAttachment(cb, ticketId, saveId, null)));

        String infoId = upload("info.json", "{\"Device\":\"y\"}").getId();
        String commentId = comment(ticketId, Arrays.asList(infoId)).get().getId();
        // The comment's attachment is downloaded through the ticket and the comment ids together.
        assertEquals("{\"Device\":\"y\"}", download(cb -> ZDPortalTicketsAPI.downloadTicketCommentAttachment(cb, ticketId, commentId, infoId, null)));
        // an attachment is reached only through what holds it
        Result<String> elsewhere = new Result<>();
        ZDPortalTicketsAPI.downloadTicketAttachment(new ZDPortalCallback.DownloadAttachmentCallback() {
            @Override public void onAttachmentDownloaded(java.io.InputStream in) { elsewhere.ok("downloaded"); }

            @Override public void onException(ZDPortalException e) { elsewhere.fail(e); }
        }, ticketId, infoId, null);
        // The comment's upload, asked for as a ticket attachment, gives 404.
        assertEquals(404, elsewhere.errorCode());
    }

    /**
     * Returns the pending Result, so the test can check either success or the error code.
     */
    private Result<Boolean> deleteUpload(String id) {
        Result<Boolean> r = new Result<>();
        ZDPortalTicketsAPI.deleteAttachment(new ZDPortalCallback.AttachmentDeleteCallback() {
            @Override public void onAttachmentDeleted() { r.ok(true); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, id, null);
        return r;
    }

    @Test
    public void removedUploadCannotBeAttachedAndAnAttachedOneStays() throws Exception {
        signIn("player9." + System.nanoTime() + "@example.org");
        String ticketId = createTicket("Two files").getId();
        String removed = upload("old.dat", "x").getId();
        // A deleted upload can no longer be named on a comment; the comment is refused with 400.
        assertTrue(deleteUpload(removed).get());
        assertEquals(400, comment(ticketId, Arrays.asList(removed)).errorCode());

        String kept = upload("new.dat", "y").getId();
        comment(ticketId, Arrays.asList(kept)).get();
        // Once the upload is attached to a comment, deleting it is refused with 400, so the
        // comment keeps its file.
        assertEquals(400, deleteUpload(kept).errorCode());
    }
}
