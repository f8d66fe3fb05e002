/*
 * Shared setup and helpers for the SDK tests. Before each test, the static instance field of the
 * SDK's singleton classes is cleared, and a new SDK is built and initialised on the Robolectric
 * application, so no SDK state survives from one test to the next. The nested Result turns an
 * asynchronous SDK callback into a blocking value or error code, idling the main looper while it
 * waits. jwtFromLoginPage posts to the sign-in page named by the helpdesk.login.url system
 * property and returns the page's body as a token. signIn passes that token to the SDK's JWT login
 * and asserts that it succeeded.
 */
package com.zoho.desk.asap.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zoho.desk.asap.api.repositorys.ArticleRepository;
import com.zoho.desk.asap.api.repositorys.CommunityRepository;
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.KnowledgeBaseRepository;
import com.zoho.desk.asap.api.repositorys.TicketRepository;
import com.zoho.desk.asap.api.repositorys.UserRepository;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** A fresh help-desk SDK against the portal and sign-in page stand-ins (stubs/servers, started by start.sh). */
public abstract class PortalTestBase {

    /**
     * The Robolectric application, set in setUp before the SDK is built from it.
     */
    protected Context context;
    /**
     * A new SDK for each test, obtained only after the singletons have been reset.
     */
    protected ZohoDeskPortalSDK sdk;

    @Before
    public void setUp() {
        // Each listed class keeps a static field named instance. Nulling them drops whatever
        // earlier tests left in them, such as a signed-in user or cached data. A singleton class
        // not in this list would keep its state from test to test.
        for (Class<?> singleton : new Class<?>[] {ZohoDeskPortalSDK.class, ZohoDeskAPIImpl.class, ZohoDeskPrefUtil.class,
                DeskBaseAPIRepository.class, UserRepository.class, TicketRepository.class, KnowledgeBaseRepository.class,
                ArticleRepository.class, CommunityRepository.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        context = RuntimeEnvironment.getApplication();
        sdk = ZohoDeskPortalSDK.getInstance(context);
        // Initialisation runs here, so every test body starts with the SDK already set up for the
        // EU data center.
        sdk.initDesk(0L, "test-app", ZohoDeskPortalSDK.DataCenter.EU);
    }

    /** Waits for a callback (idling the main looper, where Android delivers them); its value or exception. */
    protected static class Result<T> {
        /**
         * Opened once, by ok or fail. Any later callback only overwrites the stored value or
         * error, because counting down past zero does nothing.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<T> value = new AtomicReference<>();
        /**
         * Set only by fail. get and errorCode decide between success and refusal by whether this
         * is null.
         */
        final AtomicReference<ZDPortalException> error = new AtomicReference<>();

        void ok(T v) { value.set(v); done.countDown(); }

        void fail(ZDPortalException e) { error.set(e); done.countDown(); }

        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            // Waits in 10 ms slices and idles the main looper between them. Under Robolectric,
            // callbacks posted to the main thread run only when the looper is idled, so without
            // this the latch would never open. After 20 seconds with no callback the test fails
            // with an AssertionError.
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) throw new AssertionError("no callback");
            }
            return this;
        }

        /**
         * If the call was refused, fails the test with the portal's code and message. Otherwise
         * returns the delivered value.
         */
        T get() throws InterruptedException {
            await();
            if (error.get() != null) throw new AssertionError("failed: " + error.get().getErrorCode() + " " + error.get().getErrorMsg());
            return value.get();
        }

        /** The portal's error code of a refused call. */
        int errorCode() throws InterruptedException {
            await();
            // A success counts as a failure here, and the message reports the value that came
            // back.
            if (error.get() == null) throw new AssertionError("not refused: " + value.get());
            return error.get().getErrorCode();
        }
    }

    protected static String jwtFromLoginPage(String email) throws Exception {
        // jwt is appended directly to the property value, so that value must end with a slash for
        // the path to be right.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("helpdesk.login.url") + "jwt").openConnection();
        // With output enabled, writing the body turns the request into a POST.
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            // The form carries a fixed name and the given email.
            os.write(("name=Player&email=" + email).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request. An HTTP error status makes getInputStream throw,
        // which fails the caller. The whole body is returned unchanged as the token.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Blocks until the SDK reports the user as set. A refused login fails the test through
     * Result.get.
     */
    protected void signIn(String email) throws Exception {
        Result<Boolean> r = new Result<>();
        sdk.loginWithJWTToken(jwtFromLoginPage(email), new ZDPortalCallback.SetUserCallback() {
            @Override public void onUserSetSuccess() { r.ok(true); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        });
        assertTrue(r.get());
    }
}
