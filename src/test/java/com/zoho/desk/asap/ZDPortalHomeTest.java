package com.zoho.desk.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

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
import com.zoho.desk.conversation.carousel.ZDCarouselActivity;
import com.zoho.desk.conversation.chat.database.ZDChatDb;
import com.zoho.desk.conversation.map.ChatMessageViewModel;
import com.zoho.desk.conversation.map.ZDMapActivity;
import com.zoho.desk.conversation.pojo.ChatLayout;
import com.zoho.desk.conversation.pojo.Message;
import com.zoho.desk.filechooser.ZDFileChooserActivity;
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData;
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants;
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment;
import com.zoho.desk.ui.datetimepicker.DateTimePickerTest;
import com.zoho.gc.gc_base.ZDThemeUtil;
import com.zoho.gc.livechat.GCChatActivity;
import com.zoho.gc.livechat.asap.ChatFragment2;
import com.zoho.gc.livechat.asap.ChatViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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
        // the community's repository, with the drafts it has counted
        ReflectionHelpers.setStaticField(com.zoho.desk.asap.asap_community.repositorys.CommunityRepository.class, "instance", null);
        // the attachment store and the file providers' roots follow this process's files folder
        ReflectionHelpers.setStaticField(com.zoho.desk.asap.common.utils.ZDPAttachmentUtil.class, "sharedInstance", null);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        DeskBaseAPIRepository.networkInterface = null;
        // made again at once, as the app's start makes it: a search still running from the previous test would otherwise
        // make the singletons anew on that test's (signed-in) context
        ZohoDeskManager.getInstance();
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

    /** Taps the home card titled so, where its tap listener sits, once it shows (cards can arrive after the first). */
    static void tapCard(ZDPBaseActivity home, String title) throws InterruptedException {
        waitFor(() -> shown(home).contains(title));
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

    /** A finger's tap at the centre of the view's place on the screen, dispatched to its window (reaching only a view that can be seen there). */
    static void tapWhereShown(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        assertTrue("a finger reaches " + x + "," + y, view.getHeight() > 0 && x < window.getWidth() && y < window.getHeight());
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void waitForText(GCChatActivity chat, String text) throws InterruptedException {
        waitFor(() -> chatTexts(chat).contains(text));
    }

    /** The chat that the home's chat card opens, at the guide's first step. */
    GCChatActivity openTheHomesChat() throws Exception {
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
        return chat;
    }

    /** From the home's chat card through the guide: a choice, a typed answer and a picked file lead to its end. */
    GCChatActivity chatThroughTheGuide() throws Exception {
        GCChatActivity chat = openTheHomesChat();
        assertTrue(chatTexts(chat).toString(), chatTexts(chat).containsAll(List.of("Billing", "Technical problem")));

        last(chat, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Technical problem")).performClick();
        waitFor(() -> layoutsOf(chat, "1100", ChatLayout::isSelected));
        confirm(chat);
        waitForText(chat, "Please describe the problem.");

        ((EditText) last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.input_box)).setText("The game freezes");
        waitFor(() -> layoutsOf(chat, "1300", l -> "The game freezes".equals(l.getValue())));
        confirm(chat);
        waitForText(chat, "Please attach a screenshot.");

        File shot = new File(chat.getCacheDir(), "freeze.png");
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.GREEN);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sendFile(chat, "1500", shot);
        waitForText(chat, "Thank you. We noted: Technical problem, The game freezes, freeze.png. An agent will follow up.");
        // the stand-in's copy names the picture by its url: its bubble shows it once the app has downloaded it
        waitFor(() -> last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.preview && ((ImageView) v).getDrawable() != null) != null);
        return chat;
    }

    /** The activity the chat asked for (for a result, or not) that is of the class given. */
    private static Intent started(GCChatActivity chat, Class<?> activity, boolean forResult) throws InterruptedException {
        AtomicReference<Intent> asked = new AtomicReference<>();
        waitFor(() -> {
            for (Intent next; asked.get() == null && (next = forResult ? intentOf(shadowOf(chat).getNextStartedActivityForResult())
                    : shadowOf(chat).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) asked.set(next);
            }
            return asked.get() != null;
        });
        return asked.get();
    }

    private static Intent intentOf(ShadowActivity.IntentForResult asked) {
        return asked == null ? null : asked.intent;
    }

    /** The file step's attach button, the file chooser's pick of the file, and Confirm once it is uploaded. */
    private static void sendFile(GCChatActivity chat, String messageId, File file) throws InterruptedException {
        last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.action_button).performClick();
        Intent picker = started(chat, ZDFileChooserActivity.class, true);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("uri", file.getPath())
                .putExtra("payLoad", (Message) picker.getParcelableExtra("payLoad")));
        waitFor(() -> layoutsOf(chat, messageId, l -> l.getValue().contains("attachmentId")));
        confirm(chat);
    }

    /** The newest shown text that reads so. */
    private static View shownAs(GCChatActivity chat, String text) {
        return last(chat, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    private static void tap(GCChatActivity chat, String text) {
        shownAs(chat, text).performClick();
    }

    /** The step's date field (messages' dates bear the same id, without a tap action). */
    /** Taps the step's date field: its picker, shown. */
    private static Dialog openPicker(GCChatActivity chat) {
        dateField(chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static TextView dateField(GCChatActivity chat) {
        return (TextView) last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.date && v.hasOnClickListeners());
    }

    /** A finger's touch (down and up) at a point of the view, given as fractions of its size. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() * y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() * y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the id next to the shown text: in the nearest enclosing view (a card, a picture) that holds one. */
    private static View beside(GCChatActivity chat, String text, int id) {
        View view = shownAs(chat, text);
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view.findViewById(id);
    }

    /** The guide's answer to the choice of the button that reads so: its next step. */
    private static void choose(GCChatActivity chat, String messageId, String button, String next) throws InterruptedException {
        tap(chat, button);
        waitFor(() -> layoutsOf(chat, messageId, ChatLayout::isSelected));
        confirm(chat);
        waitForText(chat, next);
    }

    /** Types the value into the step's input and confirms it. */
    private static void type(GCChatActivity chat, String messageId, String value) throws InterruptedException {
        ((EditText) last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.input_box)).setText(value);
        waitFor(() -> layoutsOf(chat, messageId, l -> value.equals(l.getValue())));
        confirm(chat);
    }

    /** The chat from the home's card, through "Something else", to the first step of the guide's arm named so. */
    private GCChatActivity openTheGuidesArm(String arm, String firstStep) throws Exception {
        GCChatActivity chat = openTheHomesChat();
        choose(chat, "1100", "Something else", "What would you like to tell us?");
        choose(chat, "1300", arm, firstStep);
        return chat;
    }

    @Test
    public void theGuidesChoicesTakeTwoOfThreeButtonsAnEmojiALinksButtonACardAndAPictureFromItsPreview() throws Exception {
        GCChatActivity chat = openTheGuidesArm("Pick from choices", "Which platforms do you play on? Choose all that apply.");
        // a multi-select: two buttons chosen show as chosen, and the visitor's bubble names both
        tap(chat, "Android");
        tap(chat, "Web");
        waitFor(() -> layoutsOf(chat, "1500", l -> "android".equals(l.getId()) && l.isSelected())
                && layoutsOf(chat, "1500", l -> "web".equals(l.getId()) && l.isSelected()));
        waitFor(() -> shownAs(chat, "Android").isSelected() && shownAs(chat, "Web").isSelected() && !shownAs(chat, "iOS").isSelected());
        confirm(chat);
        waitForText(chat, "How do you like the game so far?");
        assertTrue(chatTexts(chat).toString(), chatTexts(chat).contains("Android, Web"));

        choose(chat, "1700", "\uD83D\uDE00 Love it", "Which page should we show you?");
        assertTrue(chatTexts(chat).toString(), chatTexts(chat).contains("\uD83D\uDE00 Love it"));

        // a url button: its row chooses it, its icon opens its page in a browser
        beside(chat, "Patch notes", com.zoho.desk.conversation.R.id.open_url).performClick();
        Intent browser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(System.getProperty("helpdesk.chat.url") + "pages/patch-notes", String.valueOf(browser.getData()));
        ((View) beside(chat, "Patch notes", com.zoho.desk.conversation.R.id.open_url).getParent()).performClick();
        waitFor(() -> layoutsOf(chat, "1900", ChatLayout::isSelected));
        confirm(chat);
        waitForText(chat, "Pick a reward for the trouble.");
        assertTrue(chatTexts(chat).toString(), chatTexts(chat).contains("Patch notes"));

        // cards side by side, their row ending at its last card: scrolled to its end, a card shows
        View cards = shownAs(chat, "Gold chest");
        while (!(cards instanceof RecyclerView && ((RecyclerView) cards).getLayoutManager().canScrollHorizontally())) cards = (View) cards.getParent();
        cards.scrollBy(10_000, 0);
        assertTrue(chatTexts(chat).toString(), chatTexts(chat).contains("500 gems"));
        cards.scrollBy(-10_000, 0);
        // the second one's radio button chooses it, and the visitor's bubble shows that card
        touch(beside(chat, "Gold chest", com.zoho.desk.conversation.R.id.radio_button), 0.5f, 0.5f);
        waitFor(() -> layoutsOf(chat, "2100", l -> "chest".equals(l.getId()) && l.isSelected()));
        confirm(chat);
        waitForText(chat, "Which screen shows the problem?");
        // the visitor's card is laid out a frame after the next question shows
        waitFor(() -> chatTexts(chat).stream().filter("Gold chest"::equals).count() == 2);

        // a picture, once downloaded, opens in the preview, which shows it and where it is chosen
        waitFor(() -> ((ImageView) beside(chat, "Map screen", com.zoho.desk.conversation.R.id.image)).getDrawable() != null);
        ((View) beside(chat, "Map screen", com.zoho.desk.conversation.R.id.image).getParent()).performClick();
        ActivityController<ZDCarouselActivity> preview = Robolectric.buildActivity(ZDCarouselActivity.class,
                started(chat, ZDCarouselActivity.class, true)).setup();
        waitFor(() -> texts(preview.get().getWindow().getDecorView(), new ArrayList<>()).stream().anyMatch(t -> t.getText().toString().equals("Map screen")));
        ImageView shown = preview.get().findViewById(com.zoho.desk.conversation.R.id.preview);
        waitFor(() -> shown.getDrawable() != null);
        HomeStart.screenshot(preview.get(), "chat-preview.png");
        preview.get().findViewById(com.zoho.desk.conversation.R.id.radio_button).performClick();
        waitFor(() -> layoutsOf(chat, "2300", l -> "shot_map".equals(l.getId()) && l.isSelected()));
        waitFor(() -> preview.get().findViewById(com.zoho.desk.conversation.R.id.done).isEnabled());
        preview.get().findViewById(com.zoho.desk.conversation.R.id.done).performClick();
        assertTrue(preview.get().isFinishing());
        preview.destroy();
        confirm(chat);
        waitForText(chat, "Thank you. We noted: Something else, Pick from choices, Android + Web, Love it, Patch notes, Gold chest, Map screen. An agent will follow up.");
        assertTrue(chatTexts(chat).toString(), chatTexts(chat).lastIndexOf("Map screen") > chatTexts(chat).indexOf("Which screen shows the problem?"));
        HomeStart.screenshot(chat, "chat-choices.png");
    }

    @Test
    public void theGuidesDetailsRefuseAWrongEmailAndTakeTypedSlidAndPickedValues() throws Exception {
        GCChatActivity chat = openTheGuidesArm("Give details", "Your email address, please.");
        type(chat, "1500", "player-at-example");
        waitForText(chat, "Enter a valid email address");
        type(chat, "1500", "player@example.org");
        waitForText(chat, "Which level are you on?");
        type(chat, "1700", "12");
        waitForText(chat, "How much did you pay?");
        type(chat, "1900", "4.99");
        waitForText(chat, "Your profile page?");
        type(chat, "2100", "https://example.org/player");
        waitForText(chat, "How much does it spoil the game, from 0 to 10?");

        // the slider, touched at 70% of its bar, answers with the value it shows (touched again while its row is rebound)
        AtomicReference<String> slid = new AtomicReference<>();
        waitFor(() -> {
            touch(last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.seek_bar), 0.7f, 0.5f);
            slid.set(((TextView) last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.head)).getText().toString());
            return Integer.parseInt(slid.get()) > 5;
        });
        waitFor(() -> layoutsOf(chat, "2300", l -> slid.get().equals(l.getValue())));
        confirm(chat);
        waitForText(chat, "Since which day does it happen?");

        // the date and the date and time, picked in the pickers, answer as the fields show them (dd/MM/yyyy HH:mm)
        Dialog picker = openPicker(chat);
        DateTimePickerTest.tap(picker, "20", t -> t.getAlpha() == 1f);
        DateTimePickerTest.tap(picker, chat.getString(android.R.string.ok));
        String day = dateField(chat).getText().toString();
        assertTrue(day, day.matches("20/\\d{2}/\\d{4}"));
        waitFor(() -> layoutsOf(chat, "2500", l -> day.equals(l.getValue())));
        confirm(chat);
        waitForText(chat, "When did it last happen?");
        Dialog date = openPicker(chat);
        DateTimePickerTest.tap(date, "20", t -> t.getAlpha() == 1f);
        DateTimePickerTest.tap(date, chat.getString(android.R.string.ok));
        Dialog time = ShadowDialog.getLatestDialog();
        DateTimePickerTest.tap(time, "3");
        DateTimePickerTest.tap(time, "45");
        DateTimePickerTest.tap(time, chat.getString(android.R.string.ok));
        String moment = dateField(chat).getText().toString();
        assertTrue(moment, moment.matches(day + " (03|15):45"));
        waitFor(() -> layoutsOf(chat, "2700", l -> moment.equals(l.getValue())));
        confirm(chat);
        waitForText(chat, "Thank you. We noted: Something else, Give details, player@example.org, 12, 4.99, https://example.org/player, "
                + slid.get() + ", " + day + ", " + moment + ". An agent will follow up.");
        List<String> shown = chatTexts(chat);
        for (String answer : List.of("player@example.org", "12", "4.99", "https://example.org/player", slid.get(), day, moment)) {
            assertTrue(answer + " in " + shown, shown.contains(answer));
        }
        HomeStart.screenshot(chat, "chat-details.png");
    }

    @Test
    public void theGuidesPlaceIsFoundInTheMapScreensSearchAndItsRecordingSentThroughTheFileStep() throws Exception {
        GCChatActivity chat = openTheGuidesArm("A place and a recording", "Where were you playing?");
        tap(chat, "Search address");
        ActivityController<ZDMapActivity> map = Robolectric.buildActivity(ZDMapActivity.class, started(chat, ZDMapActivity.class, false)).setup();
        // the screen shares into the step's message, which it loads from the chat's store as it opens
        ChatMessageViewModel step = new ViewModelProvider(map.get()).get(ChatMessageViewModel.class);
        waitFor(() -> step.getMessageUpdates().getValue() != null);
        // the map stays blank here (no Google Play services); the place search gives the place
        EditText search = (EditText) ((ViewGroup) map.get().findViewById(com.zoho.desk.conversation.R.id.autocomplete_fragment)).getChildAt(0);
        search.setText("48.85837,2.29448");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("48.85837 , 2.29448", ((TextView) map.get().findViewById(com.zoho.desk.conversation.R.id.latLang)).getText().toString());
        HomeStart.screenshot(map.get(), "chat-map.png");
        map.get().findViewById(com.zoho.desk.conversation.R.id.share_button).performClick();
        assertTrue(map.get().isFinishing());
        waitForText(chat, "48.85837,2.29448");
        map.destroy();
        confirm(chat);
        waitForText(chat, "Please attach a recording of the sound.");
        assertTrue(chatTexts(chat).toString(), chatTexts(chat).contains("48.85837, 2.29448"));

        File sound = new File(chat.getCacheDir(), "knock.wav");
        java.nio.file.Files.write(sound.toPath(), wave());
        sendFile(chat, "1700", sound);
        waitForText(chat, "Thank you. We noted: Something else, A place and a recording, 48.85837,2.29448, knock.wav. An agent will follow up.");
        // the visitor's copy of the recording is an audio bubble: its player's bar
        assertTrue(last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.progress) != null);
        HomeStart.screenshot(chat, "chat-place.png");
    }

    /** A short WAV recording: a quarter second of a 440 Hz tone, 8 kHz, 8 bits, mono. */
    private static byte[] wave() {
        int samples = 2000;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return wav.array();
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
        say(chat, "Is there an update soon?");
        waitForText(chat, "Is there an update soon?");
        agent(chat, "reply", "&text=" + enc("Yes, this week."), null, null);
        waitForText(chat, "Yes, this week.");
        assertTrue(chatTexts(chat).indexOf("Yes, this week.") > chatTexts(chat).indexOf("Is there an update soon?"));

        // Restart conversation (the input bar's menu) begins the guide again; its screenshot step is skipped this time
        last(chat, v -> v.getId() == com.zoho.gc.livechat.R.id.menu).performClick();
        last(chat, v -> v.getId() == com.zoho.gc.livechat.R.id.re_init).performClick();
        waitFor(() -> chatTexts(chat).lastIndexOf("Hello! What do you need help with?") > chatTexts(chat).indexOf("Yes, this week."));
        last(chat, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Billing")).performClick();
        waitFor(() -> layoutsOf(chat, "2100", ChatLayout::isSelected));
        confirm(chat);
        waitForText(chat, "Please type your invoice number.");
        ((EditText) last(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.input_box)).setText("INV-7");
        waitFor(() -> layoutsOf(chat, "2300", l -> "INV-7".equals(l.getValue())));
        confirm(chat);
        waitFor(() -> stored(chat, "2500") != null);
        waitFor(() -> last(chat, v -> v instanceof Button && ((Button) v).getText().toString().equals("Skip")) != null);
        // Skip's word reads on its fill as the screen shows it; the disabled Confirm's (no file yet) fill is the accent
        // at half alpha on the chat's white, its word on it as it leaves it
        Button skip = (Button) last(chat, v -> v instanceof Button && ((Button) v).getText().toString().equals("Skip"));
        Button disabled = (Button) last(chat, v -> v instanceof Button && ((Button) v).getText().toString().startsWith("Confirm"));
        waitFor(() -> !disabled.isEnabled());
        Bitmap screen = HomeStart.screenshot(chat, "chat-skip.png");
        int halfAccent = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT), 127), Color.WHITE);
        assertTrue(contrast(screen, skip) + "", contrast(screen, skip) >= 4.5);
        assertEquals(ColorUtils.calculateContrast(disabled.getCurrentTextColor(), halfAccent), contrast(screen, disabled), 0.05);
        tapWhereShown(skip);
        waitForText(chat, "Thank you. We noted: Billing, INV-7. An agent will follow up.");
    }

    /** The contrast of the button's word with its fill beside the word (an eighth of its width in), both as drawn on the screen. */
    private static double contrast(Bitmap screen, Button button) {
        int[] at = new int[2];
        button.getLocationInWindow(at);
        return ColorUtils.calculateContrast(button.getCurrentTextColor(), screen.getPixel(at[0] + button.getWidth() / 8, at[1] + button.getHeight() / 2));
    }

    /** Types the message into the input bar and sends it. */
    private static void say(GCChatActivity chat, String text) {
        ((EditText) last(chat, v -> v.getId() == com.zoho.gc.livechat.R.id.chat_box)).setText(text);
        last(chat, v -> v.getId() == com.zoho.gc.livechat.R.id.send && v.isEnabled()).performClick();
    }

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    /** The agent's act on the chat's session at the chat stand-in (POST /agent/<act>), with a body of the type given, if any. */
    private static HttpURLConnection agent(GCChatActivity chat, String act, String query, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("helpdesk.chat.url") + "agent/" + act + "?sessionId="
                + stored(chat, "1100").getChat().getSessionId() + query).openConnection();
        c.setRequestMethod("POST");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        assertEquals(2, c.getResponseCode() / 100);
        return c;
    }

    /** The chat from the home's card, through the guide, taken over by the agent. */
    private GCChatActivity agentsChat() throws Exception {
        GCChatActivity chat = chatThroughTheGuide();
        waitForText(chat, "An agent joined the conversation.");
        return chat;
    }

    /** The views of the shown view that pass the test. */
    private static long count(GCChatActivity chat, Predicate<View> test) {
        return views(chat.getWindow().getDecorView(), new ArrayList<>()).stream().filter(test).count();
    }

    /** Taps the shown text where its tap listener sits. */
    private static void tapRow(GCChatActivity chat, String text) {
        View tappable = shownAs(chat, text);
        while (!tappable.hasOnClickListeners()) tappable = (View) tappable.getParent();
        tappable.performClick();
    }

    /** The help centre that the chat opened, on the article titled so. */
    private static void openedArticle(GCChatActivity chat, String title) throws InterruptedException {
        Intent intent = started(chat, ZDPBaseActivity.class, false);
        assertEquals("Solutions", intent.getStringExtra("onLangChanged"));
        ZDPBaseActivity kb = Robolectric.buildActivity(ZDPBaseActivity.class, intent).setup().get();
        waitFor(() -> shown(kb).contains(title));
    }

    private static final String ARTICLES = System.getProperty("helpdesk.portal.url") + "portal/kb/articles/";

    @Test
    public void theAgentsArticlesALinkAnAnswerAndOneWithThumbsOpenInTheHelpCentreAndAThumbsUpIsRecorded() throws Exception {
        GCChatActivity chat = agentsChat();
        // a row of links: the first is a plain link, the last one is offered with thumbs
        agent(chat, "articles", "&text=" + enc("These may help:") + "&urls=" + enc(ARTICLES + "starting-a-new-game," + ARTICLES + "saving-your-progress")
                + "&titles=" + enc("Starting a new game,Saving your progress"), null, null);
        waitForText(chat, "Saving your progress");
        tap(chat, "Starting a new game");
        openedArticle(chat, "Starting a new game");
        tap(chat, "Saving your progress");
        openedArticle(chat, "Saving your progress");

        // an answer naming an article shows the portal's title for it; a tap opens it
        agent(chat, "article", "&url=" + enc(ARTICLES + "restoring-purchases") + "&text=" + enc("Sign in, then tap Restore in the shop."), null, null);
        waitForText(chat, "Restoring purchases");
        tapRow(chat, "Restoring purchases");
        openedArticle(chat, "Restoring purchases");

        // the thumbs-up is thanked for and recorded by the help desk
        beside(chat, "Saving your progress", com.zoho.desk.conversation.R.id.up).performClick();
        waitForText(chat, "Thanks for the rating.");
        waitFor(() -> {
            try (InputStream in = agent(chat, "ratings", "", null, null).getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(":\"up\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        HomeStart.screenshot(chat, "chat-articles.png");
    }

    @Test
    public void aThumbsDownOffersTheTicketRowWhoseTicketShowsItsNumberInTheChat() throws Exception {
        GCChatActivity chat = agentsChat();
        agent(chat, "articles", "&text=" + enc("This may help:") + "&urls=" + enc(ARTICLES + "changing-the-controls") + "&titles=" + enc("Changing the controls"), null, null);
        waitForText(chat, "Changing the controls");
        beside(chat, "Changing the controls", com.zoho.desk.conversation.R.id.down).performClick();
        waitForText(chat, "Submit a Ticket");
        tap(chat, "Submit a Ticket");

        // the ticket flow: the departments, then the form, whose ticket the chat is told of
        Intent flow = started(chat, ZDPBaseActivity.class, false);
        assertEquals("submitTicket", flow.getStringExtra("onLangChanged"));
        ZDPBaseActivity desk = Robolectric.buildActivity(ZDPBaseActivity.class, flow).setup().get();
        waitFor(() -> shown(desk).contains("Billing"));
        tapCard(desk, "Billing");
        waitFor(() -> shown(desk).containsAll(List.of("Subject", "Description", "Priority")));
        View form = desk.getWindow().getDecorView();
        ((EditText) ZDPortalTicketsTest.view(form, "zpeditfield", "subject")).setText("Controls reset after the update");
        ZDPortalTicketsTest.view(form, "zpsend", null).performClick();
        waitFor(() -> ZDPortalTicketsTest.screen(desk, "ticketDetailPreviewScreen") != null);
        waitFor(() -> chatTexts(chat).stream().anyMatch(t -> t.matches("Your ticket \\(ID: \\d+\\) was created successfully\\..*")));
        HomeStart.screenshot(chat, "chat-ticket.png");
    }

    @Test
    public void theAgentsPictureShowsInItsBubbleAndTheirPdfOpensInAViewerThroughAReadableContentUri() throws Exception {
        GCChatActivity chat = agentsChat();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap picture = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        agent(chat, "file", "&name=level-map.png&text=" + enc("Here is the map."), "image/png", png.toByteArray());
        // the agent's picture, downloaded, shows in their bubble below the visitor's
        waitForText(chat, "\u201C Here is the map.");
        waitFor(() -> count(chat, v -> v.getId() == com.zoho.desk.conversation.R.id.preview && v instanceof ImageView && ((ImageView) v).getDrawable() != null) == 2);

        byte[] pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        agent(chat, "file", "&name=controls-guide.pdf", "application/pdf", pdf);
        waitForText(chat, "controls-guide.pdf");
        // once downloaded, its row opens it in a viewer, which reads it through the file provider (the guide's file
        // chooser, asked for earlier, may still be on the list of started activities)
        AtomicReference<Intent> viewing = new AtomicReference<>();
        waitFor(() -> {
            tapRow(chat, "controls-guide.pdf");
            for (Intent next; viewing.get() == null && (next = shadowOf(chat).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null) viewing.set(next);
            }
            return viewing.get() != null;
        });
        Intent viewer = viewing.get();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content", viewer.getData().getScheme());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = chat.getContentResolver().openInputStream(viewer.getData())) {
            assertEquals(new String(pdf, StandardCharsets.US_ASCII), new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
        HomeStart.screenshot(chat, "chat-files.png");
    }

    @Test
    public void repliesTheRelayMissedAreFetchedByTheGapRowAndShowInOrder() throws Exception {
        GCChatActivity chat = agentsChat();
        agent(chat, "missed", "&text=" + enc("First, open Settings."), null, null);
        agent(chat, "missed", "&text=" + enc("Then tap Controls."), null, null);
        agent(chat, "reply", "&text=" + enc("Did that help?"), null, null);
        waitForText(chat, "Did that help?");
        waitForText(chat, "2 More Conversation");
        assertFalse(chatTexts(chat).contains("First, open Settings."));
        HomeStart.screenshot(chat, "chat-gap.png");
        tapRow(chat, "2 More Conversation");
        waitFor(() -> chatTexts(chat).containsAll(List.of("First, open Settings.", "Then tap Controls.")) && !chatTexts(chat).contains("2 More Conversation"));
        List<String> shown = chatTexts(chat);
        assertTrue(shown.toString(), shown.indexOf("An agent joined the conversation.") < shown.indexOf("First, open Settings.")
                && shown.indexOf("First, open Settings.") < shown.indexOf("Then tap Controls.") && shown.indexOf("Then tap Controls.") < shown.indexOf("Did that help?"));
    }

    @Test
    public void theAgentsTransferShowsItsNotice() throws Exception {
        GCChatActivity chat = agentsChat();
        agent(chat, "transfer", "", null, null);
        waitForText(chat, "We are transferring your Chat to our Support Agent. Please wait");
        HomeStart.screenshot(chat, "chat-transfer.png");
    }

    /** Taps the newest error line and, on its sheet, where the action of that id shows. */
    private static void onTheErrorsSheet(GCChatActivity chat, int action) throws Exception {
        shownAs(chat, "Tap to resend").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        if (action == com.zoho.desk.conversation.R.id.resend) HomeStart.screenshot(sheet.getWindow().getDecorView(), "chat-failed-sheet.png");
        tapWhereShown(sheet.findViewById(action));
    }

    /** How many of the session's messages at the chat stand-in (its history call) read so. */
    private static long held(GCChatActivity chat, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("helpdesk.chat.url") + "imapi/integrations/imtalk.do?action=conversation&sessionId="
                + stored(chat, "1100").getChat().getSessionId()).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).split(java.util.regex.Pattern.quote("\"displayMessage\":\"" + text + "\""), -1).length - 1;
        }
    }

    @Test
    public void aMessageTheStandInRefusesShowsItsErrorAndIsResentOrDeletedFromItsSheet() throws Exception {
        GCChatActivity chat = agentsChat();
        // while the agent has paused the conversation, the stand-in refuses the visitor's messages
        agent(chat, "pause", "&paused=true", null, null);
        say(chat, "Hello, anyone there?");
        waitForText(chat, "Tap to resend");
        HomeStart.screenshot(chat, "chat-failed.png");
        agent(chat, "pause", "&paused=false", null, null);
        onTheErrorsSheet(chat, com.zoho.desk.conversation.R.id.resend);
        waitFor(() -> !chatTexts(chat).contains("Tap to resend"));
        assertTrue(chatTexts(chat).contains("Hello, anyone there?"));
        assertEquals(1, held(chat, "Hello, anyone there?"));
        // the agent answers it; a refused message deleted from its sheet leaves the chat
        agent(chat, "reply", "&text=" + enc("Yes, I am here."), null, null);
        waitForText(chat, "Yes, I am here.");

        agent(chat, "pause", "&paused=true", null, null);
        say(chat, "Still waiting.");
        waitForText(chat, "Tap to resend");
        onTheErrorsSheet(chat, com.zoho.desk.conversation.R.id.delete);
        waitFor(() -> !chatTexts(chat).contains("Still waiting.") && !chatTexts(chat).contains("Tap to resend"));
        assertTrue(chatTexts(chat).contains("Hello, anyone there?"));
    }

    @Test
    public void aRefusedMessageStaysInTheConversationAfterTheAgentsNextMessage() throws Exception {
        GCChatActivity chat = agentsChat();
        agent(chat, "pause", "&paused=true", null, null);
        say(chat, "Is anyone reading this?");
        waitForText(chat, "Tap to resend");
        agent(chat, "reply", "&text=" + enc("Sorry for the wait."), null, null);
        waitForText(chat, "Sorry for the wait.");
        assertTrue(chatTexts(chat).toString(), chatTexts(chat).containsAll(List.of("Is anyone reading this?", "Tap to resend")));
    }

    @Test
    public void afterTheAgentJoinsTheBoxStaysOpenForTypingAfterEachSentAndResentMessage() throws Exception {
        GCChatActivity chat = agentsChat();
        ChatViewModel model = ((ChatFragment2) chat.getSupportFragmentManager().findFragmentByTag("chat")).getViewModel8();
        // two messages in a row, then one refused and resent: each time the stand-in's copy (its id) replaces the app's own
        String[][] sent = {{"My chest is gone.", "1900"}, {"It was a gold chest.", "2000"}, {"Can you check?", "2100"}};
        for (String[] message : sent) {
            boolean refused = message == sent[2];
            if (refused) agent(chat, "pause", "&paused=true", null, null);
            say(chat, message[0]);
            if (refused) {
                waitForText(chat, "Tap to resend");
                agent(chat, "pause", "&paused=false", null, null);
                onTheErrorsSheet(chat, com.zoho.desk.conversation.R.id.resend);
            }
            // the box follows the newest stored messages: once they begin with the copy, it is open for typing
            waitFor(() -> message[1].equals(model.getPendingMessagesLiveData().getValue().get(0).getChat().getMessageId()));
            assertTrue(message[0], last(chat, v -> v.getId() == com.zoho.gc.livechat.R.id.chat_box) != null && shownAs(chat, "Tap to start a new message") == null);
            assertEquals(1, held(chat, message[0]));
        }
    }
}
