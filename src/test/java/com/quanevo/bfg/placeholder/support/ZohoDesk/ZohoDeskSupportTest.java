/*
 * Tests the in-game support flow: ZohoDeskManager.show writes info.json next to the save file and
 * opens LoginFragment, whose WebView loads the helpdesk.login.url page. A JWT fetched from that
 * server over HTTP is handed to the page's AndroidBridge.getJWT, as the page's script would. The
 * test then waits for sign-in and the portal activity, creates a ticket and polls the portal's
 * comments until the save and info.json arrive as attachments. Before each test, newProcess nulls
 * the static instances of the manager and the portal SDK classes, so no sign-in or repository
 * state carries over.
 */
package com.quanevo.bfg.placeholder.support.ZohoDesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ui.LoginFragment;
import com.quanevo.cc5.R;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZDPortalTicketsAPI;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.TicketRepository;
import com.zoho.desk.asap.api.repositorys.UserRepository;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Support from the game: ZohoDeskManager against the sign-in page and portal stand-ins (stubs/servers). */
@RunWith(RobolectricTestRunner.class)
public class ZohoDeskSupportTest {

    private GameActivity activity;

    @Before
    public void newProcess() {
        // Each class listed here has a static field named "instance"; it is set to null in each
        // one.
        for (Class<?> singleton : new Class<?>[] {ZohoDeskManager.class, ZohoDeskPortalSDK.class, ZohoDeskAPIImpl.class,
                ZohoDeskPrefUtil.class, RepositoryLocator.class, DeskBaseAPIRepository.class, UserRepository.class, TicketRepository.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // The repository's static network interface is cleared too, so that this activity's setup
        // starts without one.
        DeskBaseAPIRepository.networkInterface = null;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 s, draining the main looper each round, then
     * asserts the condition so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Writes the form body as UTF-8 only when one is given; HttpURLConnection's getInputStream
     * throws for error statuses, so a failed request becomes an exception.
     */
    private static String http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The sign-in page's script hands the JWT to the game's AndroidBridge.getJWT. */
    private static void pageHandsOverJwt(WebView webView, String jwt) throws Exception {
        // The shadow records each JavaScript interface by the name it was added under;
        // getDeclaredMethod with setAccessible reaches getJWT whatever its access.
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidBridge");
        Method getJWT = bridge.getClass().getDeclaredMethod("getJWT", String.class);
        getJWT.setAccessible(true);
        getJWT.invoke(bridge, jwt);
    }

    @Test
    public void signInThroughTheLoginPageThenANewTicketGetsTheSaveAndInfoAttached() throws Exception {
        File save = new File(activity.getFilesDir(), "profile/save.dat");
        save.getParentFile().mkdirs();
        Files.write(save.toPath(), "level=12".getBytes(StandardCharsets.UTF_8));

        // The JSON's fields are copied into info.json together with the device details checked
        // below.
        ZohoDeskManager.show("{\"Player\":\"p1\"}", save.getPath());
        // Draining the looper commits the fragment transaction and the WebView load before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject info = new JSONObject(new String(Files.readAllBytes(new File(save.getParentFile(), "info.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("p1", info.getString("Player"));
        assertTrue(info.has("Device") && info.has("OS_Version") && info.has("Resolution"));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        WebView webView = activity.findViewById(R.id.loginwebview);
        assertEquals(System.getProperty("helpdesk.login.url"), shadowOf(webView).getLastLoadedUrl());

        // Posts a form-encoded name and email to the login URL plus "jwt"; the response body is
        // the token.
        String jwt = http("POST", System.getProperty("helpdesk.login.url") + "jwt", "name=Player&email=support-test@example.org");
        pageHandsOverJwt(webView, jwt);
        waitFor(() -> ZohoDeskManager.getApiProvider().isUserSignedIn());
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can take
        // it next.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("home", shadowOf(activity).getNextStartedActivity().getStringExtra("onLangChanged"));

        // the ticket form reports a new ticket to the callback ZohoDeskManager registered
        HashMap<String, Object> form = new HashMap<>();
        form.put("subject", "Lost progress");
        form.put("description", "My save is gone");
        AtomicReference<Ticket> created = new AtomicReference<>();
        // Keeps the callback that ZohoDeskManager registered, so the wrapper below can forward
        // both outcomes to it and the manager still reacts to them.
        ZDPortalCallback.CreateTicketCallback registered = RepositoryLocator.getInstance().getCreateTicketCallback();
        ZDPortalTicketsAPI.createTicket(new ZDPortalCallback.CreateTicketCallback() {
            @Override public void onTicketCreated(Ticket ticket) { created.set(ticket); registered.onTicketCreated(ticket); }

            @Override public void onException(ZDPortalException e) { registered.onException(e); }
        }, form, null);
        waitFor(() -> created.get() != null);

        // Builds the comments URL from the new ticket's id.
        String commentsUrl = System.getProperty("helpdesk.portal.url") + "portal/api/standin/" + created.get().getId() + "/comments";
        // Request errors count as not yet ready; polling continues until exactly one comment
        // exists.
        waitFor(() -> {
            try {
                return new JSONObject(http("GET", commentsUrl, null)).getJSONArray("data").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        JSONArray attachments = new JSONObject(http("GET", commentsUrl, null)).getJSONArray("data").getJSONObject(0).getJSONArray("attachments");
        // Expects two attachments, the save first and then info.json, whose ids match the ones the
        // manager recorded.
        assertEquals(2, attachments.length());
        assertEquals(ZohoDeskManager.getInstance().ID_saveData, attachments.getJSONObject(0).getString("id"));
        assertEquals(ZohoDeskManager.getInstance().ID_infoJson, attachments.getJSONObject(1).getString("id"));
    }
}
