package com.zoho.desk.asap;

import static com.zoho.desk.asap.ZDPortalHomeKBTest.find;
import static com.zoho.desk.asap.ZDPortalHomeTest.shown;
import static com.zoho.desk.asap.ZDPortalHomeTest.tapCard;
import static com.zoho.desk.asap.ZDPortalHomeTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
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

    /** The view (the top bar's Send) ends at the right edge of the window. */
    static void assertAtTheBarsRightEdge(android.view.View item) {
        int[] at = new int[2];
        item.getLocationInWindow(at);
        assertEquals(item.getRootView().getWidth(), at[0] + item.getWidth());
    }

    /** The laid-out field is tall enough for its lines of text and the padding that keeps them above its line. */
    static void assertShownInFull(android.widget.EditText field) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(field.getLineCount() > 1);
        assertTrue(field.getHeight() + " < " + field.getLayout().getHeight(), field.getHeight() >= field.getLayout().getHeight() + field.getTotalPaddingTop() + field.getTotalPaddingBottom());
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

    /** The screen with that definition id, among the fragments and their children (pager pages): the one shown, if any
     *  (a pager rebuilt when its screen comes back keeps its former pages), else the first. */
    private static ZPlatformScreenFragment screen(FragmentManager fm, String rUid) {
        List<ZPlatformScreenFragment> found = new ArrayList<>();
        screens(fm, rUid, found);
        for (ZPlatformScreenFragment f : found) if (f.getView() != null && f.getView().isShown()) return f;
        return found.isEmpty() ? null : found.get(0);
    }

    private static void screens(FragmentManager fm, String rUid, List<ZPlatformScreenFragment> into) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ZPlatformScreenFragment && ((ZPlatformScreenFragment) f).getZpScreen().getRUid().equals(rUid)) into.add((ZPlatformScreenFragment) f);
            screens(f.getChildFragmentManager(), rUid, into);
        }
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

    /** A new ticket of the player's, its details opened from the home's recent tickets (the home opened again from the game). */
    private ZDPBaseActivity myTicket(String subject) throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        createTicket(subject, "Bought 500 coins, got none.");
        ZDPBaseActivity again = openTicket(desk, subject);
        waitFor(() -> conversation(again).contains("Bought 500 coins, got none."));
        return again;
    }

    /** The details of the player's ticket so titled, from the home's recent tickets (the home opened again from the game). */
    private static ZDPBaseActivity openTicket(ZDPBaseActivity desk, String subject) throws Exception {
        ZDPBaseActivity again = homeAgain(desk);
        waitFor(() -> shown(again).contains(subject));
        tapCard(again, subject);
        waitFor(() -> screen(again, "ticketConversationListScreen") != null && view(again.getWindow().getDecorView(), "zpreplyParentHolder", null) != null);
        return again;
    }

    /** The ticket as the portal stand-in answers it to the SDK's API. */
    private static com.zoho.desk.asap.api.response.Ticket onThePortal(String ticketId) throws Exception {
        java.util.concurrent.atomic.AtomicReference<com.zoho.desk.asap.api.response.Ticket> got = new java.util.concurrent.atomic.AtomicReference<>();
        com.zoho.desk.asap.api.ZDPortalTicketsAPI.getTicketDetails(new com.zoho.desk.asap.api.ZDPortalCallback.TicketDetailsCallback() {
            @Override public void onTicketDetailsCallback(com.zoho.desk.asap.api.response.Ticket t) { got.set(t); }
            @Override public void onException(com.zoho.desk.asap.api.ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, ticketId, null);
        waitFor(() -> got.get() != null);
        return got.get();
    }

    /** Types into an editor's page as its script reports it to the native handler (Robolectric's web view runs no script). */
    private static void typeInto(android.view.View editor, String text) throws Exception {
        Object page = shadowOf((android.webkit.WebView) editor).getJavascriptInterface("ZDWebViewNativeHandler");
        page.getClass().getMethod("onContentChanged", String.class).invoke(page, text);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The home, opened again from the game's support flow. */
    private static ZDPBaseActivity homeAgain(ZDPBaseActivity desk) throws Exception {
        ZDPortalHome.show(desk);
        waitFor(() -> shadowOf(desk).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ZDPBaseActivity.class, shadowOf(desk).getNextStartedActivity()).setup().get();
    }

    /** A ticket of the signed-in player's, created on the portal (a description, when given, is its first thread); its id. */
    private static String createTicket(String subject, String description) throws Exception {
        return createTicket(subject, description, "2001", null);
    }

    /** The same in that department (its one layout), of that account if one is named. */
    private static String createTicket(String subject, String description, String departmentId, String accountId) throws Exception {
        java.util.concurrent.atomic.AtomicReference<String> created = new java.util.concurrent.atomic.AtomicReference<>();
        java.util.HashMap<String, Object> data = new java.util.HashMap<>(java.util.Map.of("subject", subject, "departmentId", departmentId, "layoutId", "3" + departmentId.substring(1)));
        if (description != null) data.put("description", description);
        if (accountId != null) data.put("accountId", accountId);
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
        typeInto(view(screen(desk, "ticketReplyEditorScreen").getView(), "zpeditfield", null), reply);
    }

    /** A new ticket's details, opened from the home, with its reply editor open (on a reply to the description, if any, quoted). */
    private ZDPBaseActivity replyEditorOfANewTicket(String subject, String description) throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        createTicket(subject, description);
        ZDPBaseActivity again = openTicket(desk, subject);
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
    static android.app.AlertDialog discardAlert(ZDPBaseActivity desk) throws Exception {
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

    /** Types the reply into the open reply editor and saves it as a draft by its more icon's sheet: the conversation shows it as a draft. */
    private static void saveAsDraft(ZDPBaseActivity desk, String reply) throws Exception {
        typeReply(desk, reply);
        view(screen(desk, "ticketReplyEditorScreen").getView(), "zpmore", null).performClick();
        waitFor(() -> shownOn(desk, "asapActionSheetScreen").contains(desk.getString(R.string.DeskPortal_Options_save_as_draft)));
        tapCard(desk, desk.getString(R.string.DeskPortal_Options_save_as_draft));
        waitFor(() -> screen(desk, "ticketReplyEditorScreen") == null && conversation(desk).contains(reply) && shownOn(desk, "ticketConversationListScreen").contains(desk.getString(R.string.DeskPortal_Label_draft)));
    }

    /** The conversation's shown more icon opens the more-options sheet, whose item so titled opens the editor (its screen's
     *  definition id) on the text given; the editor's field. */
    private static android.webkit.WebView editFromTheSheet(ZDPBaseActivity desk, String item, String editorScreen, String text) throws Exception {
        ZDPortalCommunityTest.findKey(screen(desk, "ticketConversationListScreen").getView(), "zpmoreholder").performClick();
        waitFor(() -> shownOn(desk, "asapActionSheetScreen").contains(item));
        tapCard(desk, item);
        waitFor(() -> screen(desk, "asapActionSheetScreen") == null && screen(desk, editorScreen) != null
                && view(screen(desk, editorScreen).getView(), "zpeditfield", null) != null);
        android.webkit.WebView editor = (android.webkit.WebView) view(screen(desk, editorScreen).getView(), "zpeditfield", null);
        waitFor(() -> {
            shadowOf(editor).getWebViewClient().onPageFinished(editor, null);
            return String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains(text);
        });
        return editor;
    }

    @Test
    public void aSavedDraftsMoreIconEditsItInTheReplyEditorOrSendsItEitherWayMakingItAReply() throws Exception {
        ZDPBaseActivity desk = replyEditorOfANewTicket("Slow download " + System.nanoTime(), null);
        String draft = "Download stops at 80% " + System.nanoTime();
        saveAsDraft(desk, draft);
        String draftLabel = desk.getString(R.string.DeskPortal_Label_draft);
        // the draft's more icon: Edit draft opens the reply editor with its text
        editFromTheSheet(desk, desk.getString(R.string.DeskPortal_Options_edit_draft), "ticketReplyEditorScreen", draft);
        HomeStart.screenshot(desk, "ticket-draft-edit.png");
        // sent, it becomes a reply
        view(screen(desk, "ticketReplyEditorScreen").getView(), "zpsend", null).performClick();
        waitFor(() -> screen(desk, "ticketReplyEditorScreen") == null && conversation(desk).contains(draft) && !shownOn(desk, "ticketConversationListScreen").contains(draftLabel));
        // another draft, sent by the sheet's Send, becomes a reply too
        openReplyEditor(desk);
        String another = "Now it stops at 90% " + System.nanoTime();
        saveAsDraft(desk, another);
        ZDPortalCommunityTest.findKey(screen(desk, "ticketConversationListScreen").getView(), "zpmoreholder").performClick();
        waitFor(() -> shownOn(desk, "asapActionSheetScreen").containsAll(List.of(desk.getString(R.string.DeskPortal_Options_edit_draft), desk.getString(R.string.DeskPortal_Options_send))));
        HomeStart.screenshot(desk, "ticket-draft-menu.png");
        tapCard(desk, desk.getString(R.string.DeskPortal_Options_send));
        waitFor(() -> screen(desk, "asapActionSheetScreen") == null && conversation(desk).contains(another) && !shownOn(desk, "ticketConversationListScreen").contains(draftLabel));
    }

    @Test
    public void myOwnCommentsMoreIconDeletesItAfterTheAlertsOk() throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        String subject = "Lost save " + System.nanoTime();
        String ticketId = createTicket(subject, null);
        String mine = "My save was on slot 2 " + System.nanoTime();
        java.util.concurrent.atomic.AtomicReference<String> myId = new java.util.concurrent.atomic.AtomicReference<>();
        com.zoho.desk.asap.api.ZDPortalTicketsAPI.addComment(new com.zoho.desk.asap.api.ZDPortalCallback.TicketCommentCallback() {
            @Override public void onTicketComment(com.zoho.desk.asap.api.response.TicketComment c) { myId.set(c.getId()); }
            @Override public void onException(com.zoho.desk.asap.api.ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, ticketId, new java.util.HashMap<>(java.util.Map.of("content", mine)), null, true);
        waitFor(() -> myId.get() != null);
        ZDPBaseActivity again = openTicket(desk, subject);
        waitFor(() -> conversation(again).contains(mine));
        view(screen(again, "ticketConversationListScreen").getView(), "zpmoreholder", myId.get()).performClick();
        waitFor(() -> shownOn(again, "asapActionSheetScreen").containsAll(List.of(again.getString(R.string.DeskPortal_Options_edit), again.getString(R.string.DeskPortal_Options_delete))));
        tapCard(again, again.getString(R.string.DeskPortal_Options_delete));
        alert(again.getString(R.string.DeskPortal_Tickets_Label_delete_ticket_hint)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen(again, "asapActionSheetScreen") == null && !conversation(again).contains(mine));
        assertFalse(standInComments(ticketId).contains(mine));
    }

    @Test
    public void myOwnCommentsMoreIconEditsItInTheCommentEditorAndAnAgentsOffersNoMenu() throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        String subject = "Wrong coins " + System.nanoTime();
        String ticketId = createTicket(subject, null);
        String agents = "We are looking into it " + System.nanoTime();
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("helpdesk.portal.url") + "portal/api/standin/" + ticketId + "/comments").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(agents.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        ZDPBaseActivity again = openTicket(desk, subject);
        waitFor(() -> conversation(again).contains(agents));
        assertEquals(null, ZDPortalCommunityTest.findKey(screen(again, "ticketConversationListScreen").getView(), "zpmoreholder"));
        // my comment, added from the conversation's bar, offers the menu, whose Edit opens it in the comment editor
        String mine = "I got 50 coins " + System.nanoTime();
        android.view.View commentEditor = openCommentEditor(again);
        typeInto(view(commentEditor, "zpeditfield", null), mine);
        view(commentEditor, "zpsend", null).performClick();
        waitFor(() -> screen(again, "ticketCommentEditorScreen") == null && conversation(again).contains(mine));
        android.webkit.WebView editor = editFromTheSheet(again, again.getString(R.string.DeskPortal_Options_edit), "ticketCommentEditorScreen", mine);
        HomeStart.screenshot(again, "ticket-comment-edit.png");
        // the changed text is sent, and shows in its place in the conversation and on the portal
        String changed = "I got 50 coins, not 500 " + System.nanoTime();
        typeInto(editor, changed);
        view(screen(again, "ticketCommentEditorScreen").getView(), "zpsend", null).performClick();
        waitFor(() -> screen(again, "ticketCommentEditorScreen") == null && conversation(again).contains(changed) && !conversation(again).contains(mine));
        assertTrue(standInComments(ticketId).contains(changed) && !standInComments(ticketId).contains(mine));
    }

    @Test
    public void aFilledFormCreatesTheTicketShowsItAndTheGamesCallbackCommentsOnIt() throws Exception {
        ZDPBaseActivity desk = openForm("Billing");
        android.view.View root = desk.getWindow().getDecorView();
        // before anything is typed, the text fields' lines span their rows; Send sits at the top bar's right edge
        assertEquals(root.getWidth(), view(root, "zpeditfield", "subject").getWidth());
        assertEquals(root.getWidth(), view(root, "zpeditfield", "description").getWidth());
        assertAtTheBarsRightEdge(view(root, "zpsend", null));
        HomeStart.screenshot(desk, "ticket-form-empty.png");
        String subject = "Purchase not restored " + System.nanoTime();
        ((android.widget.EditText) view(root, "zpeditfield", "subject")).setText(subject);
        // a two-line description shows in full above its field's line
        ((android.widget.EditText) view(root, "zpeditfield", "description")).setText("On level 14 the screen stops responding once the water has risen; music keeps playing.");
        assertShownInFull((android.widget.EditText) view(root, "zpeditfield", "description"));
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
        // its top bar: the ticket's number and a back arrow
        androidx.appcompat.widget.Toolbar bar = find(screen(desk, "ticketDetailPreviewScreen").getView(), androidx.appcompat.widget.Toolbar.class);
        assertEquals("#" + screen(desk, "ticketDetailPreviewScreen").getArgumentBundle().getString("ticketNumber"), String.valueOf(bar.getTitle()));
        // the game's create-ticket callback uploads the save and device info and comments with both
        waitFor(() -> {
            try { return standInComments(ticketId).contains("SaveData"); } catch (Exception e) { throw new AssertionError(e); }
        });
        assertTrue(standInComments(ticketId), standInComments(ticketId).contains("info.json"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the header's animation in
        HomeStart.screenshot(desk, "ticket-created.png");
        // its back arrow goes back as the back key does: past the form to the home
        find(bar, android.widget.ImageButton.class).performClick();
        waitFor(() -> screen(desk, "ticketDetailPreviewScreen") == null && screen(desk, "ticketDepartmentScreen") == null && screen(desk, "ASAPHomeWithHeaderScreen") != null);
        assertFalse(desk.isFinishing());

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

    /** A file of the player's that a picker hands back: a content URI that the app's file provider serves. */
    static android.net.Uri pickable(android.content.Context context, String name, byte[] bytes) throws Exception {
        java.io.File file = new java.io.File(context.getFilesDir(), "ZDAttachments/" + name);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), bytes);
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".gcprovider", file);
    }

    /** A picture of one colour, as PNG. */
    static byte[] picture(int color) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The latest chooser the app started for a result (a picker, the document writer or viewer). */
    static android.content.Intent asked(ZDPBaseActivity desk) throws Exception {
        java.util.concurrent.atomic.AtomicReference<android.content.Intent> asked = new java.util.concurrent.atomic.AtomicReference<>();
        waitFor(() -> {
            for (android.content.Intent next; (next = shadowOf(desk).getNextStartedActivity()) != null; ) {
                if (android.content.Intent.ACTION_CHOOSER.equals(next.getAction())) asked.set(next);
            }
            return asked.get() != null;
        });
        return asked.get();
    }

    /** The intent a chooser offers. */
    static android.content.Intent chosen(android.content.Intent intent) {
        while (android.content.Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        return intent;
    }

    /** Answers the activity the app started for a result with the data (the file picked, the place to save to); the intent it was asked for. */
    static android.content.Intent answer(ZDPBaseActivity desk, android.net.Uri data) throws Exception {
        android.content.Intent asked = asked(desk);
        shadowOf(desk).receiveResult(asked, android.app.Activity.RESULT_OK, new android.content.Intent().setData(data));
        return chosen(asked);
    }

    /** Attaches the file through the editor's attach item: its sheet's row of that title opens the device's picker, which hands it back. */
    static void attach(ZDPBaseActivity desk, android.view.View editor, String row, android.net.Uri file) throws Exception {
        view(editor, "zpattachmentholder", null).performClick();
        waitFor(() -> shownOn(desk, "asapAttachmentUploadScreen").contains(row));
        HomeStart.screenshot(desk, "attach-sheet.png");
        tapCard(desk, row);
        assertEquals(row.equals(desk.getString(R.string.DeskPortal_Attachment_photos)) ? "image/*" : "*/*", answer(desk, file).getType());
        waitFor(() -> screen(desk, "asapAttachmentUploadScreen") == null);
    }

    /** Sends the editor's text once its uploads have finished (until then its send button only says they are still uploading). */
    static void sendWhenUploaded(ZDPBaseActivity desk, String editor) throws Exception {
        com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder binder =
                (com.zoho.desk.asap.common.databinders.ZDPortalEditListBinder) screen(desk, editor).getViewModel().getActionBridge();
        waitFor(() -> binder.getPendingCount() == 0);
        view(screen(desk, editor).getView(), "zpsend", null).performClick();
    }

    /** The name and the size of each file (as the attachment rows show them). */
    static List<String> namesAndSizes(java.util.Map<String, Integer> files) {
        List<String> shown = new ArrayList<>();
        files.forEach((name, size) -> { shown.add(name); shown.add(com.zoho.desk.asap.common.utils.DeskCommonUtil.readableFileSize(size)); });
        return shown;
    }

    /** A finger's drags up the window over the details' page until its list's last row shows above the bottom bar (a few at most); the row. */
    private static android.view.View dragToTheLastRow(ZDPBaseActivity desk, String page) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = find(screen(desk, page).getView(), androidx.recyclerview.widget.RecyclerView.class);
        android.view.View window = desk.getWindow().getDecorView(), last = null;
        int[] row = new int[2], bar = new int[2];
        for (int drag = 0; drag < 6; drag++) {
            long now = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 160, 400, 0));
            for (int y = 390; y >= 160; y -= 10) window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 400 - y, android.view.MotionEvent.ACTION_MOVE, 160, y, 0));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 400, android.view.MotionEvent.ACTION_UP, 160, 160, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            last = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
            view(window, "ticketBottomBars", null).getLocationInWindow(bar);
            if (last == null) continue;
            last.getLocationInWindow(row);
            if (row[1] + last.getHeight() <= bar[1]) return last;
        }
        throw new AssertionError("the last row " + (last == null ? "is not shown" : "ends at " + (row[1] + last.getHeight())) + ", the bottom bar starts at " + bar[1]);
    }

    @Test
    public void aTicketFiledWithAPictureAndAPdfAndAReplyWithBothShowTheirFilesBesideTheGamesSaveFilesAndATappedFilePreviews() throws Exception {
        ZDPBaseActivity desk = openForm("Billing");
        android.view.View root = desk.getWindow().getDecorView();
        String subject = "Receipt attached " + System.nanoTime();
        ((android.widget.EditText) view(root, "zpeditfield", "subject")).setText(subject);
        byte[] shot = picture(android.graphics.Color.RED);
        byte[] receipt = "%PDF-1.4\n% receipt 4711\n%%EOF\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        android.view.View form = screen(desk, "ticketPropertyEditorScreen").getView();
        attach(desk, form, desk.getString(R.string.DeskPortal_Attachment_photos), pickable(desk, "shop.png", shot));
        attach(desk, form, desk.getString(R.string.DeskPortal_Attachment_files), pickable(desk, "receipt.pdf", receipt));
        // the attach item counts both
        waitFor(() -> "2".equals(((android.widget.TextView) view(form, "zpattachmentcount", null)).getText().toString()));
        HomeStart.screenshot(desk, "ticket-form-attached.png");
        sendWhenUploaded(desk, "ticketPropertyEditorScreen");
        waitFor(() -> screen(desk, "ticketDetailPreviewScreen") != null && shown(desk).contains(subject));
        String ticketId = screen(desk, "ticketDetailPreviewScreen").getArgumentBundle().getString("ticketId");
        waitFor(() -> {
            try { return standInComments(ticketId).contains("SaveData"); } catch (Exception e) { throw new AssertionError(e); }
        });

        // its details: the conversation lists the game's save files on its comment, the properties page the ticket's files
        ZDPBaseActivity again = homeAgain(desk);
        waitFor(() -> shown(again).contains(subject));
        tapCard(again, subject);
        waitFor(() -> shownOn(again, "ticketConversationListScreen").containsAll(List.of(again.getString(R.string.DeskPortal_Label_attachments), "save.dat", "info.json")));
        HomeStart.screenshot(again, "ticket-conversation-files.png");
        find(screen(again, "ticketDetailScreen").getView(), androidx.viewpager2.widget.ViewPager2.class).setCurrentItem(1, false);
        waitFor(() -> shownOn(again, "ticketPropertyListScreen").containsAll(namesAndSizes(java.util.Map.of("shop.png", shot.length, "receipt.pdf", receipt.length))));
        HomeStart.screenshot(again, "ticket-properties-files.png");
        // a drag brings the page's last row, a file, above the bottom bar, where its tap opens the preview on it
        android.view.View lastFile = dragToTheLastRow(again, "ticketPropertyListScreen");
        // a later layout pass (a header label's change brings one) leaves the collapsed header where the drag put it
        android.view.View header = find(screen(again, "ticketDetailScreen").getView(), com.google.android.material.appbar.AppBarLayout.class);
        int collapsedTop = header.getTop();
        header.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(collapsedTop, header.getTop());
        HomeStart.screenshot(again, "ticket-properties-end.png");
        android.widget.TextView fileName = ZDPortalHomeTest.texts(lastFile, new ArrayList<>()).get(0);
        ZDPortalHomeTest.tapWhereShown(fileName);
        waitFor(() -> shownOn(again, "asapAttachmentPreviewBaseScreen").contains(fileName.getText().toString()));
        ZDPortalHomeKBTest.back(again);
        waitFor(() -> screen(again, "asapAttachmentPreviewBaseScreen") == null);

        // a reply with a picture and a PDF: its thread, opened, lists them
        find(screen(again, "ticketDetailScreen").getView(), androidx.viewpager2.widget.ViewPager2.class).setCurrentItem(0, false);
        view(again.getWindow().getDecorView(), "zpreplyParentHolder", null).performClick();
        waitFor(() -> screen(again, "ticketReplyEditorScreen") != null && view(screen(again, "ticketReplyEditorScreen").getView(), "zpeditfield", null) != null);
        android.view.View editor = screen(again, "ticketReplyEditorScreen").getView();
        Object page = shadowOf((android.webkit.WebView) view(editor, "zpeditfield", null)).getJavascriptInterface("ZDWebViewNativeHandler");
        page.getClass().getMethod("onContentChanged", String.class).invoke(page, "The shop screen after buying");
        byte[] after = picture(android.graphics.Color.BLUE);
        byte[] afterReceipt = "%PDF-1.4\n% receipt 4712\n%%EOF\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        attach(again, editor, again.getString(R.string.DeskPortal_Attachment_photos), pickable(again, "after.png", after));
        attach(again, editor, again.getString(R.string.DeskPortal_Attachment_files), pickable(again, "after-receipt.pdf", afterReceipt));
        sendWhenUploaded(again, "ticketReplyEditorScreen");
        waitFor(() -> screen(again, "ticketReplyEditorScreen") == null && conversation(again).contains("The shop screen after buying"));
        // a thread shown by its summary opens on a tap
        if (shownOn(again, "ticketConversationListScreen").contains("The shop screen after buying")) tapCard(again, "The shop screen after buying");
        waitFor(() -> shownOn(again, "ticketConversationListScreen").containsAll(namesAndSizes(java.util.Map.of("after.png", after.length, "after-receipt.pdf", afterReceipt.length))));

        // a tap on the reply's second file (the editor keeps its files unordered) opens the preview on it, whose download saves that file
        List<String> listed = shownOn(again, "ticketConversationListScreen");
        boolean pdfSecond = listed.indexOf("after-receipt.pdf") > listed.indexOf("after.png");
        String second = pdfSecond ? "after-receipt.pdf" : "after.png";
        tapCard(again, second);
        waitFor(() -> shownOn(again, "asapAttachmentPreviewBaseScreen").contains(second));
        java.io.File saved = new java.io.File(again.getCacheDir(), "reply-" + second);
        view(screen(again, "asapAttachmentPreviewBaseScreen").getView(), "zpdownloadicon", null).performClick();
        assertEquals(pdfSecond ? "application/pdf" : "image/png", answer(again, android.net.Uri.fromFile(saved)).getType());
        byte[] secondBytes = pdfSecond ? afterReceipt : after;
        waitFor(() -> saved.length() == secondBytes.length);
        assertArrayEquals(secondBytes, java.nio.file.Files.readAllBytes(saved.toPath()));
        HomeStart.screenshot(again, "ticket-reply-preview.png");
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
        assertAtTheBarsRightEdge(view(screen(again, "ticketReplyEditorScreen").getView(), "zpsend", null));
        HomeStart.screenshot(again, "ticket-reply.png");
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

    @Test
    public void editedPropertiesShowOnThePropertiesPageAndOnThePortal() throws Exception {
        String subject = "Wrong level " + System.nanoTime();
        ZDPBaseActivity desk = myTicket(subject);
        String ticketId = screen(desk, "ticketDetailScreen").getArgumentBundle().getString("ticketId");
        // the properties page's bar offers Edit, which opens the ticket's form in edit mode
        find(screen(desk, "ticketDetailScreen").getView(), androidx.viewpager2.widget.ViewPager2.class).setCurrentItem(1, false);
        waitFor(() -> shownOn(desk, "ticketPropertyListScreen").contains("Game version") && view(desk.getWindow().getDecorView(), "zpEditTicketParentHolder", null).isShown());
        HomeStart.screenshot(desk, "ticket-properties.png");
        view(desk.getWindow().getDecorView(), "zpEditTicketParentHolder", null).performClick();
        waitFor(() -> screen(desk, "ticketPropertyEditorScreen") != null && view(screen(desk, "ticketPropertyEditorScreen").getView(), "zpeditfield", "priority") != null
                && view(screen(desk, "ticketPropertyEditorScreen").getView(), "zpeditfield", "cf_game_version") != null);
        android.view.View form = screen(desk, "ticketPropertyEditorScreen").getView();
        view(form, "zpeditfield", "priority").performClick();
        waitFor(() -> shownOn(desk, "asapLookupScreen").contains("Medium"));
        tapCard(desk, "Medium");
        waitFor(() -> screen(desk, "asapLookupScreen") == null);
        ((android.widget.EditText) view(form, "zpeditfield", "cf_game_version")).setText("1.4.2");
        HomeStart.screenshot(desk, "ticket-edit-properties.png");
        view(form, "zpsend", null).performClick();
        // the form closes on the details again, whose properties page shows the new values the stand-in stored
        waitFor(() -> screen(desk, "ticketPropertyEditorScreen") == null && screen(desk, "ticketDetailScreen") != null
                && find(screen(desk, "ticketDetailScreen").getView(), androidx.viewpager2.widget.ViewPager2.class) != null);
        find(screen(desk, "ticketDetailScreen").getView(), androidx.viewpager2.widget.ViewPager2.class).setCurrentItem(1, false);
        waitFor(() -> shownOn(desk, "ticketPropertyListScreen").containsAll(List.of("Medium", "1.4.2")));
        com.zoho.desk.asap.api.response.Ticket stored = onThePortal(ticketId);
        assertEquals("Medium", stored.getPriority());
        assertEquals("1.4.2", stored.getCustomFields().get("cf_game_version"));
    }

    @Test
    public void aCommentAddedFromTheConversationsBarShowsInTheConversation() throws Exception {
        ZDPBaseActivity desk = myTicket("Music stops " + System.nanoTime());
        android.view.View commentEditor = openCommentEditor(desk);
        String comment = "It stops after level 3 " + System.nanoTime();
        typeInto(view(commentEditor, "zpeditfield", null), comment);
        view(commentEditor, "zpsend", null).performClick();
        waitFor(() -> screen(desk, "ticketCommentEditorScreen") == null && conversation(desk).contains(comment));
        HomeStart.screenshot(desk, "ticket-comment.png");
    }

    /** The comment bar of the ticket's details opens the comment editor; its screen. */
    private static android.view.View openCommentEditor(ZDPBaseActivity desk) throws Exception {
        view(desk.getWindow().getDecorView(), "zpcommentParentHolder", null).performClick();
        waitFor(() -> screen(desk, "ticketCommentEditorScreen") != null && view(screen(desk, "ticketCommentEditorScreen").getView(), "zpeditfield", null) != null);
        return screen(desk, "ticketCommentEditorScreen").getView();
    }

    @Test
    public void backOnTheCommentEditorLeavesAtOnceUntouchedAndOnceTypedAsksWhereCancelKeepsTheTextAndOkLeavesItUnsent() throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        String subject = "Coins gone " + System.nanoTime();
        String ticketId = createTicket(subject, null);
        ZDPBaseActivity again = openTicket(desk, subject);
        // its bar stretches: Send at the right edge
        assertAtTheBarsRightEdge(view(openCommentEditor(again), "zpsend", null));
        HomeStart.screenshot(again, "ticket-comment-editor.png");
        ZDPortalHomeKBTest.back(again);
        waitFor(() -> screen(again, "ticketCommentEditorScreen") == null && screen(again, "ticketDetailScreen") != null);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        String comment = "Never mind " + System.nanoTime();
        typeInto(view(openCommentEditor(again), "zpeditfield", null), comment);
        ZDPortalHomeKBTest.back(again);
        android.app.AlertDialog alert = discardAlert(again);
        alert.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !alert.isShowing() && screen(again, "asapAlertDialogScreen") == null);
        // the text stays: the bar's arrow asks again, whose OK leaves with nothing sent
        view(screen(again, "ticketCommentEditorScreen").getView(), "zpback", null).performClick();
        discardAlert(again).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen(again, "ticketCommentEditorScreen") == null && screen(again, "ticketDetailScreen") != null);
        assertFalse(conversation(again).contains(comment) || standInComments(ticketId).contains(comment));
    }

    @Test
    public void aLongConversationScrollsUnderADragToItsFirstThreadAboveTheBottomBar() throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        String subject = "Many answers " + System.nanoTime();
        String ticketId = createTicket(subject, "Bought 500 coins, got none.");
        java.util.concurrent.atomic.AtomicInteger added = new java.util.concurrent.atomic.AtomicInteger();
        for (int i = 1; i <= 10; i++) {
            com.zoho.desk.asap.api.ZDPortalTicketsAPI.addComment(new com.zoho.desk.asap.api.ZDPortalCallback.TicketCommentCallback() {
                @Override public void onTicketComment(com.zoho.desk.asap.api.response.TicketComment c) { added.incrementAndGet(); }
                @Override public void onException(com.zoho.desk.asap.api.ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
            }, ticketId, new java.util.HashMap<>(java.util.Map.of("content", "Still nothing, day " + i)), null, true);
        }
        waitFor(() -> added.get() == 10);
        ZDPBaseActivity again = openTicket(desk, subject);
        waitFor(() -> conversation(again).contains("Still nothing, day 10"));
        // its last row, the ticket's first thread, comes above the bottom bar
        dragToTheLastRow(again, "ticketConversationListScreen");
        HomeStart.screenshot(again, "ticket-conversation-end.png");
    }

    /** The screen on top of the activity's, in the drawer host the last of its screens. */
    private static ZPlatformScreenFragment top(ZDPBaseActivity activity) {
        return ZDPortalHomeKBTest.top(activity.getSupportFragmentManager());
    }

    /** My tickets, from the side menu of the help centre's knowledge base. */
    private static ZDPBaseActivity myTickets(ZDPBaseActivity desk) throws Exception {
        tapCard(desk, desk.getString(R.string.DeskPortal_Dashboard_helpcenter_title));
        waitFor(() -> shown(desk).contains("Getting started"));
        ZPlatformScreenFragment host = screen(desk, "asapDrawerNavigationScreen");
        view(top(desk).getView(), "zpMenu", null).performClick();
        waitFor(() -> {
            host.getDrawerLayout().computeScroll();
            return host.getDrawerLayout().isDrawerOpen(host.getDrawerGravity());
        });
        tapCard(desk, desk.getString(R.string.DeskPortal_Dashboard_myticket_title));
        waitFor(() -> {
            host.getDrawerLayout().computeScroll();
            return screen(desk, "ticketListScreen") != null && !host.getDrawerLayout().isDrawerVisible(host.getDrawerGravity());
        });
        return desk;
    }

    @Test
    public void myTicketsEmptyListsButtonAndItsAddButtonFileATicketThatTheListShowsOnReturn() throws Exception {
        // the side menu's My tickets, of a player who has filed none
        ZDPBaseActivity desk = myTickets(home.signedInHome());
        waitFor(() -> shownOn(desk, "ticketListScreen").contains(desk.getString(R.string.DeskPortal_errormsg_no_tickets_header)));
        HomeStart.screenshot(desk, "ticket-list-empty.png");
        // the empty state starts below the add row; the tabs read whole words, each on one line
        int[] row = new int[2], image = new int[2];
        view(screen(desk, "ticketListScreen").getView(), "zpAddTicketHolder", null).getLocationInWindow(row);
        view(screen(desk, "ticketListScreen").getView(), "zpnodataimage", null).getLocationInWindow(image);
        assertTrue(row[1] + view(screen(desk, "ticketListScreen").getView(), "zpAddTicketHolder", null).getHeight() <= image[1]);
        com.google.android.material.tabs.TabLayout tabs = find(screen(desk, "ticketDashboardScreen").getView(), com.google.android.material.tabs.TabLayout.class);
        for (int i = 0; i < tabs.getTabCount(); i++) assertEquals(1, ((android.widget.TextView) tabs.getTabAt(i).getCustomView()).getLineCount());
        // the empty list's button opens the departments of a new ticket, which the list shows on return
        String first = "Stuck on level 9 " + System.nanoTime(), second = "No sound " + System.nanoTime();
        fileFromMyTickets(desk, "zpRetryButton", first);
        waitFor(() -> shownOn(desk, "ticketListScreen").contains(first));
        // and so does the list's add button
        fileFromMyTickets(desk, "zpAddTicketHolder", second);
        waitFor(() -> shownOn(desk, "ticketListScreen").containsAll(List.of(first, second)));
        HomeStart.screenshot(desk, "ticket-list.png");
    }

    @Test
    public void inNightModeMyTicketsAddRowAndTicketsReadOnTheDarkWindow() throws Exception {
        org.robolectric.RuntimeEnvironment.setQualifiers("+night");
        ZDPBaseActivity signedIn = home.signedInHome();
        String ticketId = createTicket("Dark screen " + System.nanoTime(), null);
        ZDPBaseActivity desk = myTickets(signedIn);
        // its label is coloured colorPrimary, as are the links and tags: at least 4.5:1 on the dark theme's window
        android.widget.TextView add = (android.widget.TextView) view(screen(desk, "ticketListScreen").getView(), "zpAddTicketLabel", null);
        int window = com.zoho.desk.asap.common.utils.DeskCommonUtil.getInstance().getDarkThemeBuilder().windowBackground;
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(add.getCurrentTextColor(), window) >= 4.5);
        // the ticket's number and date take the theme's text colours: as drawn, their strongest pixel against the window beside them
        waitFor(() -> view(screen(desk, "ticketListScreen").getView(), "zptime", ticketId) != null);
        android.graphics.Bitmap shot = HomeStart.screenshot(desk, "ticket-list-night.png");
        for (String key : List.of("zpticketnumber", "zptime")) {
            android.view.View label = view(screen(desk, "ticketListScreen").getView(), key, ticketId);
            int[] at = new int[2];
            label.getLocationInWindow(at);
            double strongest = 0;
            for (int x = at[0]; x < at[0] + label.getWidth(); x++) {
                for (int y = at[1]; y < at[1] + label.getHeight(); y++) strongest = Math.max(strongest, androidx.core.graphics.ColorUtils.calculateContrast(shot.getPixel(x, y), shot.getPixel(at[0], at[1])));
            }
            assertTrue(key + ": " + strongest, strongest >= 4.5);
        }
    }

    /** On My tickets, the button so keyed opens the departments, whose Game support form files the ticket so titled; back to the list. */
    private static void fileFromMyTickets(ZDPBaseActivity desk, String button, String subject) throws Exception {
        view(screen(desk, "ticketListScreen").getView(), button, null).performClick();
        waitFor(() -> "ticketDepartmentScreen".equals(top(desk).getZpScreen().getRUid()) && shown(desk).contains("Game support"));
        tapCard(desk, "Game support");
        waitFor(() -> screen(desk, "ticketPropertyEditorScreen") != null && view(screen(desk, "ticketPropertyEditorScreen").getView(), "zpeditfield", "subject") != null);
        ((android.widget.EditText) view(screen(desk, "ticketPropertyEditorScreen").getView(), "zpeditfield", "subject")).setText(subject);
        view(screen(desk, "ticketPropertyEditorScreen").getView(), "zpsend", null).performClick();
        waitFor(() -> screen(desk, "ticketDetailPreviewScreen") != null && shown(desk).contains(subject));
        ZDPortalHomeKBTest.back(desk);
        waitFor(() -> "ticketDashboardScreen".equals(top(desk).getZpScreen().getRUid()));
    }

    @Test
    public void aNestedFieldsLevelsAreWalkedAndItsValueGoesOutWithTheTicket() throws Exception {
        ZDPBaseActivity desk = openForm("Game support");
        android.view.View root = desk.getWindow().getDecorView();
        String subject = "Tablet layout " + System.nanoTime();
        ((android.widget.EditText) view(root, "zpeditfield", "subject")).setText(subject);
        // the Device field opens its first level; a value with values under it shows them
        view(root, "zpeditfield", "cf_device").performClick();
        waitFor(() -> shownOn(desk, "ticketNestedPickListScreen").containsAll(List.of("Device", "Android", "iOS", "Other")));
        tapCard(desk, "Android");
        waitFor(() -> shownOn(desk, "ticketNestedPickListScreen").containsAll(List.of("Phone", "Tablet")) && !shownOn(desk, "ticketNestedPickListScreen").contains("iOS"));
        HomeStart.screenshot(desk, "ticket-nested-pick-list.png");
        tapCard(desk, "Tablet");
        waitFor(() -> screen(desk, "ticketNestedPickListScreen") == null && ((android.widget.TextView) view(root, "zpeditfield", "cf_device")).getText().toString().contains("Tablet"));
        view(root, "zpsend", null).performClick();
        waitFor(() -> screen(desk, "ticketDetailPreviewScreen") != null && shown(desk).contains(subject));
        String ticketId = screen(desk, "ticketDetailPreviewScreen").getArgumentBundle().getString("ticketId");
        assertEquals("Android::Tablet", onThePortal(ticketId).getCustomFields().get("cf_device"));
    }

    @Test
    public void aTypedSubjectListsRelatedArticlesOneOfWhichATapOpens() throws Exception {
        ZDPBaseActivity desk = openForm("Game support");
        android.widget.AutoCompleteTextView subject = (android.widget.AutoCompleteTextView) view(desk.getWindow().getDecorView(), "zpeditfield", "subject");
        subject.setText("controls");
        // the articles whose title holds the word drop down under the field
        waitFor(() -> subject.getAdapter() != null && subject.getAdapter().getCount() == 1);
        android.widget.FrameLayout parent = new android.widget.FrameLayout(desk);
        android.view.View row = subject.getAdapter().getView(0, null, parent);
        assertEquals("Changing the controls", ((android.widget.TextView) view(row, "zparticledescription", null)).getText().toString());
        view(row, "zpRelatedArticleRow", null).performClick();
        waitFor(() -> screen(desk, "kbArticleDetailScreen") != null && shownOn(desk, "kbArticleDetailScreen").contains("Changing the controls"));
    }

    @Test
    public void aTypedSubjectDropsDownItsRelatedArticlesOneOpensAndTheSubjectStaysOnTheFormAndGoesOutWithTheTicket() throws Exception {
        ZDPBaseActivity desk = openForm("Game support");
        android.widget.AutoCompleteTextView typed = (android.widget.AutoCompleteTextView) view(desk.getWindow().getDecorView(), "zpeditfield", "subject");
        // the window has the focus, as a device's screen has it (Robolectric's has none), and the field the view focus
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(desk.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        typed.requestFocus();
        typed.setText("progress");
        // the drop-down shows under the field, the list laying out its rows
        waitFor(typed::isPopupShowing);
        android.widget.ListView list = ((android.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(typed, "mPopup")).getListView();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("Saving your progress", "Moving your progress to a new device"), List.of(
                ((android.widget.TextView) view(list.getChildAt(0), "zparticledescription", null)).getText().toString(),
                ((android.widget.TextView) view(list.getChildAt(1), "zparticledescription", null)).getText().toString()));
        HomeStart.screenshot(list.getRootView(), "ticket-related-articles.png");
        view(list.getChildAt(1), "zpRelatedArticleRow", null).performClick();
        waitFor(() -> screen(desk, "kbArticleDetailScreen") != null && shownOn(desk, "kbArticleDetailScreen").contains("Moving your progress to a new device"));
        ZDPortalHomeKBTest.back(desk);
        waitFor(() -> screen(desk, "kbArticleDetailScreen") == null && view(screen(desk, "ticketPropertyEditorScreen").getView(), "zpeditfield", "subject") != null);
        android.view.View form = screen(desk, "ticketPropertyEditorScreen").getView();
        assertEquals("progress", ((android.widget.TextView) view(form, "zpeditfield", "subject")).getText().toString());
        view(form, "zpsend", null).performClick();
        waitFor(() -> screen(desk, "ticketDetailPreviewScreen") != null);
        assertEquals("progress", onThePortal(screen(desk, "ticketDetailPreviewScreen").getArgumentBundle().getString("ticketId")).getSubject());
    }

    /** On the filters: a pick-list row (1002 department, 1003 account) set to the value shown so. */
    private static void pick(ZDPBaseActivity desk, String row, String value) throws Exception {
        view(top(desk).getView(), "zpeditfield", row).performClick();
        waitFor(() -> shownOn(desk, "asapLookupScreen").contains(value));
        tapCard(desk, value);
        waitFor(() -> screen(desk, "asapLookupScreen") == null && shownOn(desk, "ticketFilterScreen").contains(value));
    }

    @Test
    public void myTicketsFilteredByADepartmentAnAccountAndAKindListOnlyTheMatchingTicketsAndClearedListAll() throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        String n = " " + System.nanoTime();
        List<String> subjects = List.of("Refund" + n, "Lag" + n, "Gift" + n, "Crash" + n);
        createTicket(subjects.get(0), null, "2002", "5002");
        createTicket(subjects.get(1), null, "2001", "5002");
        createTicket(subjects.get(2), null, "2002", "5001");
        createTicket(subjects.get(3), null, "2001", null);
        myTickets(desk);
        waitFor(() -> shownOn(desk, "ticketListScreen").containsAll(subjects));
        // the filters: Billing, Beta testers, and the tickets of the player's accounts
        view(screen(desk, "ticketDashboardScreen").getView(), "zpticketFilter", null).performClick();
        waitFor(() -> shownOn(desk, "ticketFilterScreen").containsAll(List.of(desk.getString(R.string.DeskPortal_Ticket_Label_all_dept), desk.getString(R.string.DeskPortal_Ticket_Label_all_account))));
        pick(desk, "1002", "Billing");
        pick(desk, "1003", "Beta testers");
        view(top(desk).getView(), "filterCell", "1102").performClick();
        HomeStart.screenshot(desk, "ticket-filter.png");
        view(top(desk).getView(), "zpdone", null).performClick();
        waitFor(() -> shownOn(desk, "ticketListScreen").contains(subjects.get(0))
                && !shownOn(desk, "ticketListScreen").contains(subjects.get(1)));
        List<String> filtered = shownOn(desk, "ticketListScreen");
        assertFalse(filtered.toString(), filtered.contains(subjects.get(2)) || filtered.contains(subjects.get(3)));
        // cleared, the filters list all of them again
        view(screen(desk, "ticketDashboardScreen").getView(), "zpticketFilter", null).performClick();
        waitFor(() -> shownOn(desk, "ticketFilterScreen").containsAll(List.of("Billing", "Beta testers")));
        pick(desk, "1002", desk.getString(R.string.DeskPortal_Ticket_Label_all_dept));
        pick(desk, "1003", desk.getString(R.string.DeskPortal_Ticket_Label_all_account));
        view(top(desk).getView(), "filterCell", "1101").performClick();
        view(top(desk).getView(), "zpdone", null).performClick();
        waitFor(() -> shownOn(desk, "ticketListScreen").containsAll(subjects));
    }

    @Test
    public void closingAsksFirstThenTheTicketReadsClosedAndOffersNoClose() throws Exception {
        ZDPBaseActivity desk = myTicket("Cannot log in " + System.nanoTime());
        String ticketId = screen(desk, "ticketDetailScreen").getArgumentBundle().getString("ticketId");
        android.view.View root = desk.getWindow().getDecorView();
        waitFor(() -> view(root, "zpcloseTicketParentHolder", null) != null && view(root, "zpcloseTicketParentHolder", null).isShown());
        HomeStart.screenshot(desk, "ticket-details-bar.png");
        view(root, "zpcloseTicketParentHolder", null).performClick();
        android.app.AlertDialog alert = alert(desk.getString(R.string.DeskPortal_Tickets_Label_close_ticket_hint));
        // asked, not yet closed
        assertEquals("Open", onThePortal(ticketId).getStatus());
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // closed on the portal, the bar offers no Close and the properties read Closed
        waitFor(() -> !view(desk.getWindow().getDecorView(), "zpcloseTicketParentHolder", null).isShown());
        assertEquals("Closed", onThePortal(ticketId).getStatus());
        find(screen(desk, "ticketDetailScreen").getView(), androidx.viewpager2.widget.ViewPager2.class).setCurrentItem(1, false);
        waitFor(() -> shownOn(desk, "ticketPropertyListScreen").containsAll(List.of("Status", "Closed")));
    }

    @Test
    public void aWordOnTheGlobalSearchsTicketsPageListsTheMatchingTicketsWhichItsSortReorders() throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        String n = " " + System.nanoTime();
        String first = "Quokka shop" + n, second = "Lost quokka" + n, other = "Slow start" + n;
        for (String subject : List.of(first, second, other)) createTicket(subject, null);
        android.widget.EditText field = ZDPortalHomeKBTest.openSearch(desk, desk.getString(R.string.DeskPortal_Dashboard_myticket_title));
        field.setText("quokka");
        // by relevance (the page's first sort), the subject that begins with the word comes first
        waitFor(() -> shownOn(desk, "ticketChildListScreen").containsAll(List.of(first, second)));
        // the typed word shows as a field's text (enabled), not under the clear icon
        assertTrue("enabled", field.isEnabled());
        assertTrue(field.getRight() + " > " + view(field.getRootView(), "zpclearicon", null).getLeft(), field.getRight() <= view(field.getRootView(), "zpclearicon", null).getLeft());
        List<String> found = shownOn(desk, "ticketChildListScreen");
        assertTrue(found.toString(), !found.contains(other) && found.indexOf(first) < found.indexOf(second));
        HomeStart.screenshot(desk, "ticket-search.png");
        // the sort row's pick list: by created time, the newest first
        view(screen(desk, "ticketChildListScreen").getView(), "ticketSearchSortHolder", null).performClick();
        String created = desk.getString(R.string.DeskPortal_Label_SortOption_created_time);
        waitFor(() -> shownOn(desk, "asapLookupScreen").contains(created));
        tapCard(desk, created);
        waitFor(() -> screen(desk, "asapLookupScreen") == null && shownOn(desk, "ticketChildListScreen").contains(created)
                && shownOn(desk, "ticketChildListScreen").indexOf(second) >= 0 && shownOn(desk, "ticketChildListScreen").indexOf(second) < shownOn(desk, "ticketChildListScreen").indexOf(first));
        HomeStart.screenshot(desk, "ticket-search-sorted.png");
    }
}
