package com.zoho.desk.asap;

import static com.zoho.desk.asap.ZDPortalHomeKBTest.find;
import static com.zoho.desk.asap.ZDPortalHomeTest.shown;
import static com.zoho.desk.asap.ZDPortalHomeTest.tapCard;
import static com.zoho.desk.asap.ZDPortalHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zoho.desk.asap.common.activities.ZDPBaseActivity;
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData;
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The help centre's tickets from the home's cards (ZDPortalHome from the game's support flow) against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZDPortalTicketsTest {

    private final ZDPortalHomeTest home = new ZDPortalHomeTest();

    @Before
    public void newProcess() {
        home.newProcess();
        // a player of its own, whose tickets are only those the test files
        home.email = "tickets-" + System.nanoTime() + "@example.org";
    }

    /** The view built for the item key of the row recordId (its tag names both). */
    static android.view.View view(android.view.View v, String key, String recordId) {
        if (v.getTag() instanceof ZPlatformUILiveData && ((ZPlatformUILiveData) v.getTag()).getKey().equals(key)
                && (recordId == null || recordId.equals(((ZPlatformUILiveData) v.getTag()).getRecordId()))) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = view(((android.view.ViewGroup) v).getChildAt(i), key, recordId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** From the home's submit card, the form of the department titled so. */
    private ZDPBaseActivity openForm(String department) throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        tapCard(desk, desk.getString(R.string.DeskPortal_Dashboard_addticket_homeTitle));
        waitFor(() -> shown(desk).contains(department));
        tapCard(desk, department);
        // the department's one layout is passed on to its form
        waitFor(() -> shown(desk).containsAll(List.of("Subject", "Description", "Priority")));
        return desk;
    }

    @Test
    public void theFormOfTheChosenDepartmentRefusesAnEmptySubject() throws Exception {
        ZDPBaseActivity desk = openForm("Game support");
        android.view.View root = desk.getWindow().getDecorView();
        view(root, "zpsend", null).performClick();
        waitFor(() -> shown(desk).contains("Subject cannot be empty"));
    }

    @Test
    public void theFormOpenedOverTheDepartmentListHidesItUnderTheThemesBackground() throws Exception {
        ZDPBaseActivity desk = openForm("Game support");
        // the navigator adds the form over the department list: the form draws the theme's window background, bar included
        android.view.View form = screen(desk, "ticketPropertyEditorScreen").getView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(form.getWidth(), form.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        form.draw(new android.graphics.Canvas(drawn));
        assertEquals(android.graphics.Color.WHITE, drawn.getPixel(form.getWidth() - 1, form.getHeight() - 1));
        for (int y = 0; y < form.getHeight(); y++) {
            for (int x = 0; x < form.getWidth(); x++) assertEquals("transparent at " + x + "," + y, 255, android.graphics.Color.alpha(drawn.getPixel(x, y)));
        }
    }

    /** The comments the ticket holds on the portal stand-in. */
    private static String standInComments(String ticketId) throws Exception {
        java.net.URL url = new java.net.URL(System.getProperty("helpdesk.portal.url") + "portal/api/standin/" + ticketId + "/comments");
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    static ZPlatformScreenFragment screen(ZDPBaseActivity activity, String rUid) {
        return screen(activity.getSupportFragmentManager(), rUid);
    }

    /** The screen with that definition id, among the fragments and their children (pager pages). */
    private static ZPlatformScreenFragment screen(FragmentManager fm, String rUid) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ZPlatformScreenFragment && ((ZPlatformScreenFragment) f).getZpScreen().getRUid().equals(rUid)) return (ZPlatformScreenFragment) f;
            ZPlatformScreenFragment child = screen(f.getChildFragmentManager(), rUid);
            if (child != null) return child;
        }
        return null;
    }

    /** The texts the screen with that definition id shows. */
    private static List<String> shownOn(ZDPBaseActivity activity, String rUid) {
        ZPlatformScreenFragment screen = screen(activity, rUid);
        List<String> shown = new ArrayList<>();
        if (screen == null || screen.getView() == null) return shown;
        for (android.widget.TextView text : ZDPortalHomeTest.texts(screen.getView(), new ArrayList<>())) shown.add(text.getText().toString());
        return shown;
    }

    /** The conversation page's texts: its labels and what its threads' web views get once loaded (Robolectric has no web engine: the test reports the load). */
    private static String conversation(ZDPBaseActivity activity) {
        StringBuilder texts = new StringBuilder(shownOn(activity, "ticketConversationListScreen").toString());
        List<android.view.View> pending = new ArrayList<>();
        if (screen(activity, "ticketConversationListScreen") != null && screen(activity, "ticketConversationListScreen").getView() != null) pending.add(screen(activity, "ticketConversationListScreen").getView());
        while (!pending.isEmpty()) {
            android.view.View v = pending.remove(0);
            if (v instanceof android.webkit.WebView && v.isShown()) {
                shadowOf((android.webkit.WebView) v).getWebViewClient().onPageFinished((android.webkit.WebView) v, null);
                texts.append(shadowOf((android.webkit.WebView) v).getLastEvaluatedJavascript());
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) pending.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return texts.toString();
    }

    /** The home, opened again from the game's support flow. */
    private static ZDPBaseActivity homeAgain(ZDPBaseActivity desk) throws Exception {
        ZDPortalHome.show(desk);
        waitFor(() -> shadowOf(desk).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ZDPBaseActivity.class, shadowOf(desk).getNextStartedActivity()).setup().get();
    }

    /** A ticket of the signed-in player's, created on the portal (a description, when given, is its first thread); its id. */
    private static String createTicket(String subject, String description) throws Exception {
        java.util.concurrent.atomic.AtomicReference<String> created = new java.util.concurrent.atomic.AtomicReference<>();
        java.util.HashMap<String, Object> data = new java.util.HashMap<>(java.util.Map.of("subject", subject, "departmentId", "2001", "layoutId", "3001"));
        if (description != null) data.put("description", description);
        com.zoho.desk.asap.api.ZDPortalTicketsAPI.createTicket(new com.zoho.desk.asap.api.ZDPortalCallback.CreateTicketCallback() {
            @Override public void onTicketCreated(com.zoho.desk.asap.api.response.Ticket t) { created.set(t.getId()); }
            @Override public void onException(com.zoho.desk.asap.api.ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, data, null);
        waitFor(() -> created.get() != null);
        return created.get();
    }

    /** The reply bar of the ticket's details opens the reply editor. */
    private static void openReplyEditor(ZDPBaseActivity desk) throws Exception {
        view(desk.getWindow().getDecorView(), "zpreplyParentHolder", null).performClick();
        waitFor(() -> screen(desk, "ticketReplyEditorScreen") != null && view(screen(desk, "ticketReplyEditorScreen").getView(), "zpeditfield", null) != null);
    }

    /** Types into the reply editor: its page reports the text to its native handler. */
    private static void typeReply(ZDPBaseActivity desk, String reply) throws Exception {
        android.view.View editor = view(screen(desk, "ticketReplyEditorScreen").getView(), "zpeditfield", null);
        Object page = shadowOf((android.webkit.WebView) editor).getJavascriptInterface("ZDWebViewNativeHandler");
        page.getClass().getMethod("onContentChanged", String.class).invoke(page, reply);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A new ticket's details, opened from the home, with its reply editor open (on a reply to the description, if any, quoted). */
    private ZDPBaseActivity replyEditorOfANewTicket(String subject, String description) throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        createTicket(subject, description);
        ZDPBaseActivity again = homeAgain(desk);
        waitFor(() -> shown(again).contains(subject));
        tapCard(again, subject);
        waitFor(() -> screen(again, "ticketConversationListScreen") != null && view(again.getWindow().getDecorView(), "zpreplyParentHolder", null) != null);
        openReplyEditor(again);
        return again;
    }

    /** The alert (asapAlertDialogScreen), once shown, with that message. */
    static android.app.AlertDialog alert(String message) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(alert).getMessage().toString());
        return alert;
    }

    /** The alert that asks before typed input is discarded, once shown. */
    private static android.app.AlertDialog discardAlert(ZDPBaseActivity desk) throws Exception {
        return alert(desk.getString(R.string.DeskPortal_Label_back_press_alert_msg));
    }

    @Test
    public void backOnAFormWithASubjectAsksWhereCancelKeepsTheFormAndOkReturnsToTheDepartments() throws Exception {
        ZDPBaseActivity desk = openForm("Game support");
        android.view.View form = screen(desk, "ticketPropertyEditorScreen").getView();
        ((android.widget.EditText) view(form, "zpeditfield", "subject")).setText("Lost my save");
        ZDPortalHomeKBTest.back(desk);
        android.app.AlertDialog alert = discardAlert(desk);
        HomeStart.screenshot(alert.getWindow().getDecorView(), "ticket-discard-alert.png");
        alert.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !alert.isShowing() && screen(desk, "asapAlertDialogScreen") == null);
        assertEquals("Lost my save", ((android.widget.EditText) view(form, "zpeditfield", "subject")).getText().toString());
        // the bar's back arrow asks the same; OK leaves the form for the department list
        view(form, "zpback", null).performClick();
        android.app.AlertDialog again = discardAlert(desk);
        again.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen(desk, "ticketPropertyEditorScreen") == null && shownOn(desk, "ticketDepartmentScreen").contains("Game support"));
        assertFalse(desk.isFinishing());
    }

    @Test
    public void backOnTheReplyEditorLeavesAtOnceUntouchedAndAsksOnceTyped() throws Exception {
        ZDPBaseActivity desk = replyEditorOfANewTicket("Music stops " + System.nanoTime(), null);
        ZDPortalHomeKBTest.back(desk);
        waitFor(() -> screen(desk, "ticketReplyEditorScreen") == null && screen(desk, "ticketDetailScreen") != null);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        openReplyEditor(desk);
        typeReply(desk, "Never mind");
        ZDPortalHomeKBTest.back(desk);
        discardAlert(desk).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen(desk, "ticketReplyEditorScreen") == null && screen(desk, "ticketDetailScreen") != null);
    }

    @Test
    public void theReplyEditorsMoreIconSavesTheReplyAsADraftOnThePortalAndCloses() throws Exception {
        ZDPBaseActivity desk = replyEditorOfANewTicket("Draft me " + System.nanoTime(), null);
        String ticketId = screen(desk, "ticketDetailScreen").getArgumentBundle().getString("ticketId");
        String reply = "Half a thought " + System.nanoTime();
        typeReply(desk, reply);
        view(screen(desk, "ticketReplyEditorScreen").getView(), "zpmore", null).performClick();
        String saveAsDraft = desk.getString(com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Options_save_as_draft);
        waitFor(() -> shownOn(desk, "asapActionSheetScreen").contains(saveAsDraft));
        HomeStart.screenshot(desk, "ticket-reply-more.png");
        tapCard(desk, saveAsDraft);
        waitFor(() -> screen(desk, "ticketReplyEditorScreen") == null && screen(desk, "asapActionSheetScreen") == null);
        // the portal holds the reply as a draft thread of the ticket
        java.util.concurrent.atomic.AtomicReference<String> threads = new java.util.concurrent.atomic.AtomicReference<>();
        com.zoho.desk.asap.api.ZDPortalTicketsAPI.getTicketConversation(new com.zoho.desk.asap.api.ZDPortalCallback.TicketConversationCallback() {
            @Override public void onConversationDownloaded(com.zoho.desk.asap.api.response.TicketConversation c) { threads.set(c.getData().toString()); }
            @Override public void onException(com.zoho.desk.asap.api.ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, ticketId, null, false);
        waitFor(() -> threads.get() != null);
        assertTrue(threads.get(), threads.get().contains(reply) && threads.get().contains("isDraft=true"));
    }

    @Test
    public void aFilledFormCreatesTheTicketShowsItAndTheGamesCallbackCommentsOnIt() throws Exception {
        ZDPBaseActivity desk = openForm("Billing");
        android.view.View root = desk.getWindow().getDecorView();
        String subject = "Purchase not restored " + System.nanoTime();
        ((android.widget.EditText) view(root, "zpeditfield", "subject")).setText(subject);
        // the Priority field opens its pick list over the form; the chosen value closes it and shows in the field
        view(root, "zpeditfield", "priority").performClick();
        waitFor(() -> shownOn(desk, "asapLookupScreen").containsAll(List.of("Priority", "Low", "Medium", "High")));
        HomeStart.screenshot(desk, "ticket-pick-list.png");
        tapCard(desk, "High");
        waitFor(() -> screen(desk, "asapLookupScreen") == null && ((android.widget.TextView) view(root, "zpeditfield", "priority")).getText().toString().equals("High"));
        HomeStart.screenshot(desk, "ticket-form.png");
        view(root, "zpsend", null).performClick();
        // the created ticket's details follow the form
        waitFor(() -> screen(desk, "ticketDetailPreviewScreen") != null && shown(desk).contains(subject));
        String ticketId = screen(desk, "ticketDetailPreviewScreen").getArgumentBundle().getString("ticketId");
        // the game's create-ticket callback uploads the save and device info and comments with both
        waitFor(() -> {
            try { return standInComments(ticketId).contains("SaveData"); } catch (Exception e) { throw new AssertionError(e); }
        });
        assertTrue(standInComments(ticketId), standInComments(ticketId).contains("info.json"));

        // the home, opened again, lists the new ticket among the player's tickets; a tap opens its details
        ZDPBaseActivity again = homeAgain(desk);
        waitFor(() -> shown(again).contains(subject));
        tapCard(again, subject);
        waitFor(() -> screen(again, "ticketDetailScreen") != null && find(screen(again, "ticketDetailScreen").getView(), androidx.viewpager2.widget.ViewPager2.class) != null);
        assertEquals(ticketId, screen(again, "ticketDetailScreen").getArgumentBundle().getString("ticketId"));
        // its properties page shows the chosen priority the stand-in stored
        find(screen(again, "ticketDetailScreen").getView(), androidx.viewpager2.widget.ViewPager2.class).setCurrentItem(1, false);
        waitFor(() -> shownOn(again, "ticketPropertyListScreen").containsAll(List.of("Priority", "High")));
    }

    @Test
    public void myTicketsListsTheNewTicketWhoseConversationTakesAReplyAndWhosePropertiesShow() throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        // four tickets of the player's, so that the home's recent tickets offer all of them (My tickets)
        String subject = "Coins missing " + System.nanoTime();
        for (String s : List.of("Slow start", "Sound crackles", "Login loop", subject)) createTicket(s, "Bought 500 coins, got none.");
        ZDPBaseActivity again = homeAgain(desk);
        String viewAll = again.getString(R.string.DeskPortal_Dashboard_recentTickets_viewAll);
        waitFor(() -> shown(again).contains(viewAll));
        tapCard(again, viewAll);
        // the open tickets page lists it; a tap opens its details on the conversation page
        waitFor(() -> shownOn(again, "ticketListScreen").contains(subject));
        tapCard(again, subject);
        waitFor(() -> conversation(again).contains("Bought 500 coins, got none."));

        // the reply bar opens the reply editor, whose page reports what is typed to its native handler
        openReplyEditor(again);
        String reply = "Still no coins " + System.nanoTime();
        typeReply(again, reply);
        view(screen(again, "ticketReplyEditorScreen").getView(), "zpsend", null).performClick();
        // the editor closes on the details, whose conversation shows the thread the stand-in stored
        waitFor(() -> screen(again, "ticketReplyEditorScreen") == null && conversation(again).contains(reply));
        assertFalse(again.isFinishing());
        // the details' second page lists the ticket's properties by the sections of its layout's form
        find(screen(again, "ticketDetailScreen").getView(), androidx.viewpager2.widget.ViewPager2.class).setCurrentItem(1, false);
        waitFor(() -> shownOn(again, "ticketPropertyListScreen").containsAll(List.of("Ticket ID", "Additional information", "Priority")));
    }
}
