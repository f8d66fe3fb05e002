package com.zoho.desk.asap.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The help-desk SDK against the portal and sign-in page stand-ins (stubs/servers, started by start.sh). */
@RunWith(RobolectricTestRunner.class)
public class ZDPortalTicketsAPITest {

    private Context context;
    private ZohoDeskPortalSDK sdk;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // a device names its networks (WIFI, MOBILE), which the SDK's connectivity check reads
        for (NetworkInfo info : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        sdk = ZohoDeskPortalSDK.getInstance(context);
        sdk.initDesk(0L, "test-app", ZohoDeskPortalSDK.DataCenter.EU);
    }

    /** Waits for a callback (idling the main looper, where Android delivers them); its value or exception. */
    private static class Result<T> {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<ZDPortalException> error = new AtomicReference<>();

        void ok(T v) { value.set(v); done.countDown(); }

        void fail(ZDPortalException e) { error.set(e); done.countDown(); }

        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) throw new AssertionError("no callback");
            }
            return this;
        }

        T get() throws InterruptedException {
            await();
            if (error.get() != null) throw new AssertionError("failed: " + error.get().getErrorCode() + " " + error.get().getErrorMsg());
            return value.get();
        }
    }

    private static String jwtFromLoginPage(String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("helpdesk.login.url") + "jwt").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("name=Player&email=" + email).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void signIn(String email) throws Exception {
        Result<Boolean> r = new Result<>();
        sdk.loginWithJWTToken(jwtFromLoginPage(email), new ZDPortalCallback.SetUserCallback() {
            @Override public void onUserSetSuccess() { r.ok(true); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        });
        assertTrue(r.get());
    }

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
