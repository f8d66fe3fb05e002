package com.zoho.desk.asap.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;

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
        HashMap<String, Object> data = new HashMap<>();
        data.put("subject", subject);
        data.put("description", "The game lost my progress");
        Result<Ticket> r = new Result<>();
        ZDPortalTicketsAPI.createTicket(new ZDPortalCallback.CreateTicketCallback() {
            @Override public void onTicketCreated(Ticket t) { r.ok(t); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, data, null);
        return r.get();
    }

    @Test
    public void jwtFromLoginPageSignsTheUserIn() throws Exception {
        signIn("player1@example.org");
        assertTrue(sdk.isUserSignedIn());
    }

    @Test
    public void forgedJwtIsRefusedWithPortalException() throws Exception {
        String jwt = jwtFromLoginPage("player2@example.org");
        Result<Boolean> r = new Result<>();
        sdk.loginWithJWTToken(jwt.substring(0, jwt.lastIndexOf('.') + 1) + "forged", new ZDPortalCallback.SetUserCallback() {
            @Override public void onUserSetSuccess() { r.ok(true); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        });
        r.await();
        assertNotNull("a forged JWT must not sign in", r.error.get());
        assertEquals(401, r.error.get().getErrorCode());
    }

    @Test
    public void uploadedAttachmentGetsAnId() throws Exception {
        signIn("player3@example.org");
        ASAPAttachmentUploadResponse response = upload("save.dat", "level=7");
        assertNotNull(response.getId());
        assertEquals("save.dat", response.getName());
    }

    @Test
    public void commentOnCreatedTicketCarriesBothAttachmentIds() throws Exception {
        signIn("player4@example.org");
        String saveId = upload("save.dat", "level=9").getId();
        String infoId = upload("info.json", "{\"Device\":\"x\"}").getId();
        Ticket ticket = createTicket("Lost progress");
        assertNotNull(ticket.getId());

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
        Result<TicketComment> r = comment(ticket.getId(), Arrays.asList(null, null)).await();
        assertNotNull(r.error.get());
        assertEquals(400, r.error.get().getErrorCode());
    }
}
