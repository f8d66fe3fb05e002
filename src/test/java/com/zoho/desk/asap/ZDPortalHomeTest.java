package com.zoho.desk.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.TicketRepository;
import com.zoho.desk.asap.api.repositorys.UserRepository;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;
import com.zoho.desk.asap.common.activities.ZDPBaseActivity;
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder;
import com.zoho.desk.asap.common.platform.ZDPortalPlatformDataBridge;
import com.zoho.desk.asap.common.utils.ZDPCommonUtil;
import com.zoho.desk.conversation.chat.database.ZDChatDb;
import com.zoho.desk.conversation.pojo.ChatLayout;
import com.zoho.desk.conversation.pojo.Message;
import com.zoho.desk.filechooser.ZDFileChooserActivity;
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData;
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants;
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment;
import com.zoho.gc.livechat.GCChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import kotlin.Unit;

/** The help centre's home (ZDPortalHome from the game's support flow) against the portal stand-in (stubs/servers). */
@RunWith(RobolectricTestRunner.class)
public class ZDPortalHomeTest {

    private GameActivity game;
    /** The chat screens a test opened. One left open keeps following the shared chat database into the next test. */
    private final List<ActivityController<GCChatActivity>> chats = new ArrayList<>();
    /** The player's sign-in; a test may sign in a player of its own. */
    String email = "home-test@example.org";

    @Before
    public void newProcess() {
        for (Class<?> singleton : new Class<?>[] {ZohoDeskManager.class, ZohoDeskPortalSDK.class, ZohoDeskAPIImpl.class,
                ZohoDeskPrefUtil.class, DeskBaseAPIRepository.class, UserRepository.class, TicketRepository.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(ZDPCommonUtil.class, "INSTANCE", null);
        DeskBaseAPIRepository.networkInterface = null;
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void closeChats() {
        chats.forEach(ActivityController::close);
    }

    /** Runs the main looper, its clock moving on (screen fades), until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static List<TextView> texts(View view, List<TextView> into) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) into.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    static List<String> shown(ZDPBaseActivity home) {
        List<String> shown = new ArrayList<>();
        for (TextView text : texts(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), new ArrayList<>())) {
            shown.add(text.getText().toString());
        }
        return shown;
    }

    /** Taps the home card titled so, where its tap listener sits. */
    static void tapCard(ZDPBaseActivity home, String title) {
        View tappable = null;
        for (TextView text : texts(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), new ArrayList<>())) {
            if (text.getText().toString().equals(title)) tappable = text;
        }
        while (!tappable.hasOnClickListeners()) tappable = (View) tappable.getParent();
        tappable.performClick();
    }

    private static List<String> chatTexts(GCChatActivity chat) {
        List<String> shown = new ArrayList<>();
        for (TextView text : texts(chat.getWindow().getDecorView(), new ArrayList<>())) shown.add(text.getText().toString());
        return shown;
    }

    private static List<String> screens(ZDPBaseActivity home) {
        List<String> screens = new ArrayList<>();
        for (Object fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ZPlatformScreenFragment) screens.add(((ZPlatformScreenFragment) fragment).getZpScreen().getRUid());
        }
        return screens;
    }

    /** The activity that ZDPortalHome.show started, created as Android creates it. */
    private ZDPBaseActivity openStartedHome() throws InterruptedException {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("home", intent.getStringExtra("onLangChanged"));
        ZDPBaseActivity home = Robolectric.buildActivity(ZDPBaseActivity.class, intent).setup().get();
        waitFor(() -> shown(home).contains(home.getString(R.string.DeskPortal_Dashboard_title)));
        return home;
    }

    private void signInThroughTheGame() throws Exception {
        File save = new File(game.getFilesDir(), "profile/save.dat");
        save.getParentFile().mkdirs();
        java.nio.file.Files.write(save.toPath(), "level=12".getBytes(StandardCharsets.UTF_8));
        ZohoDeskManager.show("{\"Player\":\"p1\"}", save.getPath());
        shadowOf(Looper.getMainLooper()).idle();

        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("helpdesk.login.url") + "jwt").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("name=Player&email=" + email).getBytes(StandardCharsets.UTF_8));
        }
        String jwt;
        try (InputStream in = c.getInputStream()) {
            jwt = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // the sign-in page's script hands the JWT to the game's AndroidBridge.getJWT
        waitFor(() -> game.findViewById(com.quanevo.cc5.R.id.loginwebview) != null);
        WebView page = game.findViewById(com.quanevo.cc5.R.id.loginwebview);
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidBridge");
        Method getJWT = bridge.getClass().getDeclaredMethod("getJWT", String.class);
        getJWT.setAccessible(true);
        getJWT.invoke(bridge, jwt);
    }

    ZDPBaseActivity signedInHome() throws Exception {
        signInThroughTheGame();
        ZDPBaseActivity home = openStartedHome();
        waitFor(() -> shown(home).contains(home.getString(R.string.DeskPortal_Dashboard_addticket_homeTitle)));
        return home;
    }

    @Test
    public void afterSignInTheHomeShowsItsHeaderAndTheSignedInCardsAndATapOpensTheCardsScreen() throws Exception {
        ZDPBaseActivity home = signedInHome();
        String submitTicket = home.getString(R.string.DeskPortal_Dashboard_addticket_homeTitle);

        List<String> shown = shown(home);
        assertTrue(shown.toString(), shown.contains(home.getString(R.string.DeskPortal_Dashboard_header_description)));
        assertTrue(shown.toString(), shown.contains(home.getString(R.string.DeskPortal_Dashboard_addticket_button)));
        assertEquals(List.of("ASAPHomeWithHeaderScreen"), screens(home));

        // the card's tap action names the navigation toModule, whose destination hosts the card's module screen
        tapCard(home, submitTicket);
        // the drawer's binder passes on (with the drawer's arguments) to the screen they name
        waitFor(() -> ZDPortalTicketsTest.screen(home, "ticketDepartmentScreen") != null);
        assertEquals("ticketDepartmentScreen", ZDPortalTicketsTest.screen(home, "ticketDepartmentScreen").getArgumentBundle().getString("asapScreenKey"));
    }

    @Test
    public void signedOutTheHomeBinderOffersNoSubmitTicketCardWhereThePortalKeepsItFromGuests() throws Exception {
        ZohoDeskManager.getInstance();
        waitFor(() -> ZohoDeskPrefUtil.getInstance(game).isInitFetchDone());
        ZDPortalListBinder binder = (ZDPortalListBinder) new ZDPortalPlatformDataBridge(game, new ArrayList<>())
                .invoke("ASAPHomeWithHeaderScreen", ZPlatformUIProtoConstants.ZPScreenType.list, "common", null);
        List<String> cards = new ArrayList<>();
        AtomicReference<Object> synced = new AtomicReference<>();
        binder.getZPlatformListData(list -> {
            cards.clear();
            for (ZPlatformContentPatternData card : list) cards.add(card.getUniqueId());
            synced.set(list);
            return Unit.INSTANCE;
        }, state -> {
            cards.clear();
            synced.set(state);
            return Unit.INSTANCE;
        }, null, false);
        // the cards of the stored settings come at once, those of the synced settings when the portal answers
        synced.set(null);
        waitFor(() -> synced.get() != null);

        assertFalse(ZohoDeskPrefUtil.getInstance(game).isUserSignedIn());
        assertFalse(cards.toString(), cards.contains("submitTicket"));
    }

    /** The stored message (read off the main thread: Room refuses it), or null. */
    private static Message stored(GCChatActivity chat, String messageId) {
        ExecutorService io = Executors.newSingleThreadExecutor();
        try {
            return io.submit(() -> ZDChatDb.Companion.getInstance(chat).newChatDao().findMessage(messageId)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            io.shutdown();
        }
    }

    /** Whether a layout of the stored message passes the test. */
    private static boolean layoutsOf(GCChatActivity chat, String messageId, Predicate<ChatLayout> test) {
        Message message = stored(chat, messageId);
        return message != null && message.getChatLayouts().stream().anyMatch(test);
    }

    private static List<View> views(View view, List<View> into) {
        if (view.isShown()) into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** The newest shown view that passes the test. */
    private static View last(GCChatActivity chat, Predicate<View> test) {
        View found = null;
        for (View view : views(chat.getWindow().getDecorView(), new ArrayList<>())) if (test.test(view)) found = view;
        return found;
    }

    private static void confirm(GCChatActivity chat) {
        last(chat, v -> v instanceof Button && ((Button) v).getText().toString().startsWith("Confirm")).performClick();
    }

    /** A finger's tap at the centre of the view's place on the screen, dispatched to the chat's window. */
    private static void tap(GCChatActivity chat, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void waitForText(GCChatActivity chat, String text) throws InterruptedException {
        waitFor(() -> chatTexts(chat).contains(text));
    }

    /** From the home's chat card through the guide: a choice, a typed answer and a picked file lead to its end. */
    GCChatActivity chatThroughTheGuide() throws Exception {
        RuntimeEnvironment.setQualifiers("+h2400dp"); // the whole conversation, the file's preview and a second pass too, on one screen: the list lays out only what fits
        ZDPBaseActivity home = signedInHome();
        String chatCard = home.getString(R.string.DeskPortal_Dashboard_gc_homeTitle);
        waitFor(() -> shown(home).contains(chatCard));
        tapCard(home, chatCard);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GCChatActivity.class.getName(), intent.getComponent().getClassName());
        chats.add(Robolectric.buildActivity(GCChatActivity.class, intent).setup());
        GCChatActivity chat = chats.get(chats.size() - 1).get();
        // the portal's guide is on: the chat stand-in opens the app's chat with its guided flow
        waitForText(chat, "Hello! What do you need help with?");
        assertTrue(chatTexts(chat).toString(), chatTexts(chat).containsAll(List.of("Billing", "Technical problem")));

        last(chat, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Technical problem")).performClick();
        waitFor(() -> layoutsOf(chat, "1001", ChatLayout::isSelected));
        confirm(chat);
        waitForText(chat, "Please describe the problem.");

        ((EditText) last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.input_box)).setText("The game freezes");
        waitFor(() -> layoutsOf(chat, "1003", l -> "The game freezes".equals(l.getValue())));
        confirm(chat);
        waitForText(chat, "Please attach a screenshot.");

        last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.action_button).performClick();
        AtomicReference<ShadowActivity.IntentForResult> asked = new AtomicReference<>();
        waitFor(() -> {
            for (ShadowActivity.IntentForResult next; asked.get() == null && (next = shadowOf(chat).getNextStartedActivityForResult()) != null; ) {
                if (ZDFileChooserActivity.class.getName().equals(next.intent.getComponent().getClassName())) asked.set(next);
            }
            return asked.get() != null;
        });
        ShadowActivity.IntentForResult picker = asked.get();
        File shot = new File(chat.getCacheDir(), "freeze.png");
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.GREEN);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("uri", shot.getPath())
                .putExtra("payLoad", (Message) picker.intent.getParcelableExtra("payLoad")));
        waitFor(() -> layoutsOf(chat, "1005", l -> l.getValue().contains("attachmentId")));
        confirm(chat);
        waitForText(chat, "Thank you. We noted: Technical problem, The game freezes, freeze.png. An agent will follow up.");
        // the stand-in's copy names the picture by its url: its bubble shows it once the app has downloaded it
        waitFor(() -> last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.preview && ((ImageView) v).getDrawable() != null) != null);
        return chat;
    }

    @Test
    public void theHomesChatCardOpensTheGuideWhoseEndHandsTheChatToAnAgentAndWhichRestartBeginsAgain() throws Exception {
        GCChatActivity chat = chatThroughTheGuide();
        // the conversation in order: the visitor's answers between the guide's steps
        List<String> shown = chatTexts(chat);
        assertTrue(shown.toString(), shown.indexOf("The game freezes") > shown.indexOf("Please describe the problem."));
        assertTrue(shown.toString(), shown.indexOf("Please attach a screenshot.") > shown.indexOf("The game freezes"));

        // an agent takes the session over at the guide's end: a typed message reaches them and their reply comes below it
        waitForText(chat, "An agent joined the conversation.");
        ((EditText) last(chat, v -> v.getId() == com.zoho.gc.livechat.R.id.chat_box)).setText("Is there an update soon?");
        last(chat, v -> v.getId() == com.zoho.gc.livechat.R.id.send && v.isEnabled()).performClick();
        waitForText(chat, "Is there an update soon?");
        HttpURLConnection agent = (HttpURLConnection) new URL(System.getProperty("helpdesk.chat.url") + "agent/reply?sessionId="
                + stored(chat, "1001").getChat().getSessionId() + "&text=" + URLEncoder.encode("Yes, this week.", "UTF-8")).openConnection();
        agent.setRequestMethod("POST");
        assertEquals(200, agent.getResponseCode());
        waitForText(chat, "Yes, this week.");
        assertTrue(chatTexts(chat).indexOf("Yes, this week.") > chatTexts(chat).indexOf("Is there an update soon?"));

        // Restart conversation (the input bar's menu) begins the guide again; its screenshot step is skipped this time
        last(chat, v -> v.getId() == com.zoho.gc.livechat.R.id.menu).performClick();
        last(chat, v -> v.getId() == com.zoho.gc.livechat.R.id.re_init).performClick();
        waitFor(() -> chatTexts(chat).lastIndexOf("Hello! What do you need help with?") > chatTexts(chat).indexOf("Yes, this week."));
        last(chat, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Billing")).performClick();
        waitFor(() -> layoutsOf(chat, "1011", ChatLayout::isSelected));
        confirm(chat);
        waitForText(chat, "Please type your invoice number.");
        ((EditText) last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.input_box)).setText("INV-7");
        waitFor(() -> layoutsOf(chat, "1013", l -> "INV-7".equals(l.getValue())));
        confirm(chat);
        waitFor(() -> stored(chat, "1015") != null);
        waitFor(() -> last(chat, v -> v instanceof Button && ((Button) v).getText().toString().equals("Skip")) != null);
        tap(chat, last(chat, v -> v instanceof Button && ((Button) v).getText().toString().equals("Skip")));
        waitForText(chat, "Thank you. We noted: Billing, INV-7. An agent will follow up.");
    }
}
