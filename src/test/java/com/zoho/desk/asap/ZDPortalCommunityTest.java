/*
 * Robolectric tests of the help centre's Community screens. Each test gets a new process and a
 * signed-in home from ZDPortalHomeTest, then moves through the screens by finding and tapping
 * views inside the home's fragment wrapper. Results are checked on screen and through
 * ZDPortalCommunityAPI and ZDPortalUsersAPI calls. The waiting helpers idle the main looper in 20
 * ms steps of its clock and sleep 10 ms of real time, up to 400 rounds, so that asynchronous
 * answers can arrive. Tests that post their own topic make its subject unique with nanoTime and
 * remove it at the end, most through deletePostedTopic. Many tests also write screenshots through
 * HomeStart.
 */
package com.zoho.desk.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;



import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalCommunityAPI;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZDPortalUsersAPI;
import com.zoho.desk.asap.api.response.ASAPGameAchievement;
import com.zoho.desk.asap.api.response.ASAPUser;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.response.CommunityCategoriesList;
import com.zoho.desk.asap.api.response.CommunityCategory;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.common.activities.ZDPBaseActivity;
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData;
import com.zoho.desk.platform.sdk.ui.classic.webview.EditorWebView;
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The home's Community item against the portal stand-in, from sign-in on (ZDPortalHomeTest's start). */
@RunWith(RobolectricTestRunner.class)
public class ZDPortalCommunityTest {

    /**
     * Used only for its sign-in steps; home is reassigned when a test opens the home again.
     */
    private final ZDPortalHomeTest start = new ZDPortalHomeTest();
    private ZDPBaseActivity home;

    @Before
    public void signedInHome() throws Exception {
        // newProcess runs before signedInHome, so whatever it resets is reset before the home is
        // built.
        start.newProcess();
        home = start.signedInHome();
    }

    /** Runs the main looper, its clock moving on, until the screen shows all the texts. */
    private void awaitShown(String... texts) throws InterruptedException {
        // Up to 400 rounds, each moving the looper clock on by 20 ms and sleeping 10 ms: at most
        // about 8 s of looper time. The loop stops as soon as every text shows, and the assertion
        // after it prints the whole shown list when one is missing.
        for (int i = 0; i < 400 && !ZDPortalHomeTest.shown(home).containsAll(List.of(texts)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(List.of(texts) + " not in " + ZDPortalHomeTest.shown(home), ZDPortalHomeTest.shown(home).containsAll(List.of(texts)));
    }

    static View findKey(View view, String key) {
        // A view matches only if its tag is a ZPlatformUILiveData with the key and it is shown, so
        // hidden copies on screens lower in the stack are skipped.
        if (view.getTag() instanceof ZPlatformUILiveData && ((ZPlatformUILiveData) view.getTag()).getKey().equals(key) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            // Children are searched from the last to the first, so a view added later, which is
            // drawn above the earlier ones, is found first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = findKey(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void webViews(View view, String key, List<EditorWebView> into) {
        // Unlike findKey, this collects every match in tree order, shown or not; the reply test
        // relies on that order, with the comment before its reply.
        if (view instanceof EditorWebView && ((ZPlatformUILiveData) view.getTag()).getKey().equals(key)) into.add((EditorWebView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), key, into);
    }

    /** The texts that the web views of the key get once the page has loaded (Robolectric has no web engine: the test reports the load). */
    private List<String> webTexts(String key) {
        List<EditorWebView> views = new ArrayList<>();
        // The search starts at the fragment wrapper, which holds every stacked screen, not only
        // the top one.
        webViews(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), key, views);
        List<String> texts = new ArrayList<>();
        for (EditorWebView view : views) {
            // onPageFinished is called by hand on every call, and the text taken is the last
            // script the view evaluated after it.
            shadowOf(view).getWebViewClient().onPageFinished(view, null);
            texts.add(shadowOf(view).getLastEvaluatedJavascript());
        }
        return texts;
    }

    private void awaitWebText(String key, String text) throws InterruptedException {
        // The list's toString is searched, so the text may be any part of any one view's script;
        // the budget is the same 400 rounds as awaitShown.
        for (int i = 0; i < 400 && !webTexts(key).toString().contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(text + " not in " + webTexts(key), webTexts(key).toString().contains(text));
    }

    private void awaitComment(String text) throws InterruptedException {
        awaitWebText("zpCommentContent", text);
    }

    /** Taps the shown view of the definition's key (the top screen's). */
    private void tapKey(String key) {
        // Throws a NullPointerException if no shown view carries the key, so callers first wait
        // for their screen.
        findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), key).performClick();
    }

    /** Runs the main looper until the portal's answer has arrived. */
    private static <T> T awaitAnswer(AtomicReference<T> answer) throws InterruptedException {
        // Stops at the first non-null answer; after 400 rounds without one it returns null, and
        // the caller's next step then fails.
        for (int i = 0; i < 400 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return answer.get();
    }

    /** The topic as the portal stand-in holds it now. */
    private static CommunityTopic topicOnThePortal(String id) throws InterruptedException {
        AtomicReference<CommunityTopic> topic = new AtomicReference<>();
        // onException throws an AssertionError inside the callback, so a portal error surfaces on
        // the looper while awaitAnswer is idling it.
        ZDPortalCommunityAPI.getTopicDetails(new ZDPortalCallback.CommunityTopicDetailsCallback() {
            @Override public void onCommunityTopicDetailsDownloaded(CommunityTopic downloaded) { topic.set(downloaded); }
            @Override public void onException(ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, id, null);
        return awaitAnswer(topic);
    }

    private void openBugReport(String subject) throws InterruptedException {
        // Each tap waits for its text before tapping, so the steps follow the screens as they
        // load: the home's Community item, the category, then the topic.
        tap(home.getString(R.string.DeskPortal_Dashboard_community_title));
        awaitShown("Bug reports");
        tap("Bug reports");
        awaitShown(subject);
        tap(subject);
        awaitShown("Game team"); // the topic's author, on its detail
    }

    private static View find(View view, String text) {
        // Matches the whole text of a shown TextView and searches from the last child, so the top
        // screen's copy is found when a text appears on several stacked screens.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown text (the last drawn, the top screen's), where the tap listener of its row sits, once it shows. */
    private void tap(String text) throws InterruptedException {
        awaitShown(text);
        View tappable = find(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), text);
        while (!tappable.hasOnClickListeners()) tappable = (View) tappable.getParent();
        tappable.performClick();
    }

    @Test
    public void theCommunityItemListsThePortalsCategoriesAndACategoryItsTopics() throws Exception {
        tap(home.getString(R.string.DeskPortal_Dashboard_community_title));
        awaitShown("General discussion", "Bug reports");
        tap("Bug reports");
        // Both seeded topics of Bug reports must be listed after the category is opened.
        awaitShown("Music stops after a phone call", "Progress lost after the update");
    }

    @Test
    public void aVisitedTopicKeepsItsPlaceInItsCategorysListAfterBack() throws Exception {
        tap(home.getString(R.string.DeskPortal_Dashboard_community_title));
        tap("Bug reports");
        // the list as the portal's answer leaves it (its first draw comes from the topics stored before)
        String first = firstBugReportOnThePortal();
        ZDPortalHomeTest.waitFor(() -> first.equals(firstTopic()));
        tap(first);
        // The detail is confirmed by its title before going back, so the back press leaves a
        // loaded detail.
        ZDPortalHomeTest.waitFor(() -> textsOf("communityTopicDetailScreen").contains(first));
        pressBack();
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicDetailScreen") == null && firstTopic() != null);
        // Another second of looper clock after the return gives any late reload the chance to
        // reorder the list before the final check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(first, firstTopic());
    }

    /** The title of the first topic that the portal lists in Bug reports. */
    private static String firstBugReportOnThePortal() throws InterruptedException {
        AtomicReference<String> first = new AtomicReference<>();
        ZDPortalCommunityAPI.getTopics(new ZDPortalCallback.CommunityTopicsCallback() {
            // from 1 with limit 1 makes the answer hold only the first topic; get(0) on an empty
            // answer would throw inside the callback.
            @Override public void onCommunityTopicsDownloaded(DeskTopicsList list) { first.set(list.getData().get(0).getSubject()); }
            @Override public void onException(ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, new HashMap<>(Map.of("categoryId", bugReportsId(), "from", "1", "limit", "1")));
        return awaitAnswer(first);
    }

    /** The title of the first row of the category's topics. */
    private String firstTopic() {
        ZPlatformScreenFragment list = ZDPortalTicketsTest.screen(home, "communityTopicCollapseListScreen");
        // Returns null while the list screen, its view or its title row is missing, so waitFor can
        // poll before the screen exists.
        View title = list == null || list.getView() == null ? null : ZDPortalTicketsTest.view(list.getView(), "zpCommunityContent", null);
        return title == null ? null : ((TextView) title).getText().toString();
    }

    @Test
    public void aWordOnTheGlobalSearchsCommunityPageListsTheMatchingTopicsOneOfWhichATapOpens() throws Exception {
        // openSearch returns the Community page's search field, and the word is typed into it at
        // once.
        ZDPortalHomeKBTest.openSearch(home, home.getString(R.string.DeskPortal_Dashboard_community_title)).setText("phone");
        // the page shown is the Community page, which lists the topic found
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityGlobalSearchTopicListScreen") != null
                && ZDPortalTicketsTest.screen(home, "communityGlobalSearchTopicListScreen").getView().isShown());
        awaitShown("Music stops after a phone call");
        // Checked against everything shown: the seeded topic without phone in its subject must not
        // appear anywhere on screen.
        assertFalse(ZDPortalHomeTest.shown(home).contains("Progress lost after the update"));
        HomeStart.screenshot(home, "community-search.png");
        tap("Music stops after a phone call");
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicDetailScreen") != null);
        awaitShown("Game team");
    }

    @Test
    public void aCategoryShowsItsHeaderAndItsFollowButtonFollowsItCountingThePlayerAmongItsFollowers() throws Exception {
        tap(home.getString(R.string.DeskPortal_Dashboard_community_title));
        awaitShown("Bug reports");
        tap("Bug reports");
        String follow = home.getString(R.string.DeskPortal_Community_Options_follow);
        awaitShown("Something does not work", "0 followers", follow);
        // The count is only required to read as digits followed by topics, because the number
        // varies with the topics on the portal.
        assertTrue(((TextView) findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpTopicCount")).getText().toString().matches("\\d+ topics"));
        tapKey("zpFollowButton");
        // After the tap, 0 followers becomes 1 follower, in the singular, and the button offers to
        // unfollow.
        awaitShown(home.getString(R.string.DeskPortal_Community_Options_unfollow), "1 follower");
        HomeStart.screenshot(home, "community-category-followed.png");
        tapKey("zpFollowerCount");
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicParticipantListScreen") != null);
        awaitShown("Player");
        HomeStart.screenshot(home, "community-category-followers.png");
        // back on the category, its button unfollows it again
        home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicParticipantListScreen") == null);
        tapKey("zpFollowButton");
        // Unfollowing restores 0 followers, so the category is left in the state later runs
        // expect.
        awaitShown(follow, "0 followers");
    }

    @Test
    public void aTopicOpensWithItsCommentsAndACommentAddedThereIsStoredAndShown() throws Exception {
        openBugReport("Music stops after a phone call");
        // the topic's text, and its comment counted beside the word Replies
        awaitWebText("zpContent", "The music does not come back after a call.");
        awaitShown(home.getString(R.string.DeskPortal_Title_replies));
        // The replies count must parse as a positive integer; Integer.parseInt throws on an empty
        // or non-numeric label.
        assertTrue(Integer.parseInt(((TextView) findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpRepliesCountLabel")).getText().toString()) > 0);
        // zpReplyHolder opens the topic's comment list.
        tapKey("zpReplyHolder");
        awaitComment("Does it come back after a restart of the game?");
        // The topic id is read from the comment list's arguments, so the portal can be asked for
        // the comments at the end.
        String topicId = ZDPortalTicketsTest.screen(home, "communityTopicCommentListScreen").getArgumentBundle().getString("communityTopicIdFrmDetails");

        // zpaddtopic on the comment list opens the comment editor.
        tapKey("zpaddtopic");
        awaitShown(home.getString(R.string.DeskPortal_Options_send));
        String comment = "It comes back after a restart " + System.nanoTime();
        // the editor page's script reports what is typed to its native handler
        EditorWebView editor = (EditorWebView) findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpeditfield");
        // A back arrow wider than zero shows that the editor's bar has been laid out before
        // typing.
        assertTrue(findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpback").getWidth() > 0);
        // The handler's class is not known here, so onContentChanged is looked up and called by
        // reflection; idling afterwards lets the reported text be taken in before Send.
        Object handler = shadowOf(editor).getJavascriptInterface("ZDWebViewNativeHandler");
        handler.getClass().getMethod("onContentChanged", String.class).invoke(handler, comment);
        shadowOf(Looper.getMainLooper()).idle();
        tapKey("zpsend");
        awaitComment(comment);
        // The new comment and the existing one must both show, so sending adds to the list rather
        // than replacing it.
        awaitComment("Does it come back after a restart of the game?");
        // the editor has closed on the topic's comments, the help centre still open; their top bar's back arrow returns to the topic
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicCommentEditorScreen") == null);
        // Checked after each step: closing the editor and then the comments must not finish the
        // help centre's activity.
        assertFalse(home.isFinishing());
        ZDPortalTicketsTest.view(ZDPortalTicketsTest.screen(home, "communityTopicCommentListScreen").getView(), "zpback", null).performClick();
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicCommentListScreen") == null);
        assertFalse(home.isFinishing());

        // The comment is read back from the portal with the same 400-round wait as awaitAnswer,
        // written out here because the callback fills a list rather than a reference.
        List<String> stored = new ArrayList<>();
        ZDPortalCommunityAPI.getTopicComments(new ZDPortalCallback.CommunityTopicCommentsCallback() {
            @Override public void onCommunityTopicCommentsDownloaded(List<CommunityTopicComment> comments) { for (CommunityTopicComment c : comments) stored.add(c.getContent()); }
            @Override public void onException(ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, topicId, null);
        for (int i = 0; i < 400 && stored.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(stored.toString(), stored.contains(comment));
    }

    @Test
    public void backOnTheCommentEditorLeavesAtOnceUntouchedAndOnceTypedAsksWhereCancelKeepsTheTextAndOkLeavesItUnsent() throws Exception {
        openBugReport("Music stops after a phone call");
        tapKey("zpReplyHolder");
        awaitComment("Does it come back after a restart of the game?");
        String topicId = ZDPortalTicketsTest.screen(home, "communityTopicCommentListScreen").getArgumentBundle().getString("communityTopicIdFrmDetails");
        tapKey("zpaddtopic");
        awaitShown(home.getString(R.string.DeskPortal_Options_send));
        // its bar stretches: Send at the right edge
        ZDPortalTicketsTest.assertAtTheBarsRightEdge(findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpsend"));
        HomeStart.screenshot(home, "community-comment-editor.png");
        pressBack();
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicCommentEditorScreen") == null);
        // No alert dialog has been created so far in this test, so leaving the untouched editor
        // asked nothing.
        assertEquals(null, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        tapKey("zpaddtopic");
        awaitShown(home.getString(R.string.DeskPortal_Options_send));
        String comment = "Never mind " + System.nanoTime();
        typeIntoEditor(comment);
        pressBack();
        android.app.AlertDialog alert = ZDPortalTicketsTest.discardAlert(home);
        // The negative button is Cancel: the alert closes and the editor stays open with the typed
        // text.
        alert.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ZDPortalHomeTest.waitFor(() -> !alert.isShowing() && ZDPortalTicketsTest.screen(home, "asapAlertDialogScreen") == null);
        // the text stays: the bar's arrow asks again, whose OK leaves with nothing sent
        tapKey("zpback");
        // The positive button is OK: the editor closes without sending.
        ZDPortalTicketsTest.discardAlert(home).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicCommentEditorScreen") == null);
        // The comment must appear neither in the comment list's web views nor on the portal.
        assertFalse(webTexts("zpCommentContent").toString().contains(comment) || commentsOnThePortal(topicId).toString().contains(comment));
    }

    @Test
    public void aTopicsParticipantsListItsPosters() throws Exception {
        openBugReport("Music stops after a phone call");
        awaitShown(home.getString(R.string.DeskPortal_Community_Title_recent_participants));
        HomeStart.screenshot(home, "community-topic-recent-participants.png");
        // The View label beside recent participants opens the full participant list.
        tap(home.getString(R.string.DeskPortal_Label_view));
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicParticipantListScreen") != null);
        awaitShown(home.getString(R.string.DeskPortal_Community_Title_participants), "Game team");
        HomeStart.screenshot(home, "community-topic-participants.png");
    }

    @Test
    public void aCategorysTopicsFilteredByATypeOrByAStatusListOnlyTheMatchingTopics() throws Exception {
        tap(home.getString(R.string.DeskPortal_Dashboard_community_title));
        tap("Bug reports");
        awaitShown("Music stops after a phone call", "Post your phone and game version here");
        // the filter row above the topics (All topics) opens the filters; a type lists only its topics
        tap(home.getString(R.string.DeskPortal_Community_topic_filterLabel));
        String discussion = home.getString(R.string.DeskPortal_Community_topic_type_discussion);
        tap(discussion);
        // The filter screen must close and the list narrow to exactly one row, the discussion
        // topic; rowsOf counts the adapter's items, not the rows on screen.
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicListFilterScreen") == null
                && rowsOf("communityTopicCollapseListScreen") == 1 && textsOf("communityTopicCollapseListScreen").contains("Post your phone and game version here"));
        // a problem's status: Problem opens its statuses, Solved lists the solved problems
        tap(discussion);
        // Tapping the discussion label again reopens the filters, where choosing Problem brings up
        // its status choices.
        tap(home.getString(R.string.DeskPortal_Community_topic_type_problem));
        awaitShown(home.getString(R.string.DeskPortal_Community_topic_status_UNSOLVED));
        HomeStart.screenshot(home, "community-topic-filters.png");
        tap(home.getString(R.string.DeskPortal_Community_topic_status_SOLVED));
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicListFilterScreen") == null
                && rowsOf("communityTopicCollapseListScreen") == 1 && textsOf("communityTopicCollapseListScreen").contains("Progress lost after the update"));
        HomeStart.screenshot(home, "community-topics-solved-problems.png");
    }

    @Test
    public void theCommunitySearchPagesSortReordersTheTopicsFound() throws Exception {
        String music = "Music stops after a phone call", progress = "Progress lost after the update";
        ZDPortalHomeKBTest.openSearch(home, home.getString(R.string.DeskPortal_Dashboard_community_title)).setText("after");
        // by relevance (the page's first sort), the subject that holds the word nearer its start comes first
        ZDPortalHomeTest.waitFor(() -> textsOf("communityGlobalSearchTopicListScreen").containsAll(List.of(music, progress)));
        // indexOf compares positions in the screen's text list, which follows the view tree, so a
        // smaller index means higher in the list.
        assertTrue(textsOf("communityGlobalSearchTopicListScreen").indexOf(music) < textsOf("communityGlobalSearchTopicListScreen").indexOf(progress));
        // the sort's pick list: the newest first
        ZDPortalTicketsTest.view(ZDPortalTicketsTest.screen(home, "communityGlobalSearchTopicListScreen").getView(), "zpTopicSortHolder", null).performClick();
        String newest = home.getString(R.string.DeskPortal_Label_SortOption_publish_date_new);
        tap(newest);
        // Waits until the pick list has closed, the chosen sort's label shows and progress comes
        // before music; the indexOf >= 0 guard matters because a missing progress would give -1
        // and pass the comparison.
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "asapLookupScreen") == null
                && textsOf("communityGlobalSearchTopicListScreen").contains(newest) && textsOf("communityGlobalSearchTopicListScreen").contains(music)
                && textsOf("communityGlobalSearchTopicListScreen").indexOf(progress) >= 0
                && textsOf("communityGlobalSearchTopicListScreen").indexOf(progress) < textsOf("communityGlobalSearchTopicListScreen").indexOf(music));
        HomeStart.screenshot(home, "community-search-sorted.png");
    }

    @Test
    public void aCategoryShowsItsSectionsWhoseShowMoreListsItsAnnouncementsAndItsStickyPosts() throws Exception {
        tap(home.getString(R.string.DeskPortal_Dashboard_community_title));
        tap("General discussion");
        awaitShown("Strategy tips", home.getString(R.string.DeskPortal_Community_topic_type_announcements), "Double points weekend");
        HomeStart.screenshot(home, "community-category-sections.png");
        // the announcements' Show more lists them all, not the category's other topics
        tap(home.getString(R.string.DeskPortal_Label_show_more));
        ZDPortalHomeTest.waitFor(() -> textsOf("communityTagsTopicListScreen").contains("Community rules")
                && !textsOf("communityTagsTopicListScreen").contains("Welcome to the community"));
        pressBack();
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTagsTopicListScreen") == null);
        // scrolled down (the header collapsed): the most discussed, the sticky posts (five of six) and the top contributors
        View category = ZDPortalTicketsTest.screen(home, "communitySubCategoryCollapseListScreen").getView();
        // The app bar is collapsed without animation so that the section list has room to scroll.
        ZDPortalHomeKBTest.find(category, com.google.android.material.appbar.AppBarLayout.class).setExpanded(false, false);
        androidx.recyclerview.widget.RecyclerView sections = ZDPortalHomeKBTest.find(category, androidx.recyclerview.widget.RecyclerView.class);
        java.util.Set<String> seen = new java.util.HashSet<>();
        // do-while scrolls at least once, 200 px at a time, lets 50 ms of looper clock pass so
        // rows are bound, and gathers every text seen, because rows scrolled out are recycled; it
        // stops when the list can no longer scroll down.
        do {
            sections.scrollBy(0, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            seen.addAll(textsOf("communitySubCategoryCollapseListScreen"));
        } while (sections.canScrollVertically(1));
        assertTrue(seen.toString(), seen.containsAll(List.of(home.getString(R.string.DeskPortal_Community_topic_type_most_discussed_topics),
                home.getString(R.string.DeskPortal_Community_Label_sticky_post), home.getString(R.string.DeskPortal_Community_top_contributor), "Game team")));
        HomeStart.screenshot(home, "community-category-sections-end.png");
        // the sticky posts' Show more (the lower one) lists the sixth, the welcome
        tap(home.getString(R.string.DeskPortal_Label_show_more));
        ZDPortalHomeTest.waitFor(() -> textsOf("communityTagsTopicListScreen").contains("Welcome to the community")
                && !textsOf("communityTagsTopicListScreen").contains("Best opening moves"));
        HomeStart.screenshot(home, "community-sticky-posts.png");
        // back on the category, a contributor opens the user's profile
        pressBack();
        // Tapping the contributor opens the user's profile, the dashboard parent screen.
        tap("Game team");
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityDashboardParentScreen") != null);
    }

    @Test
    public void aTopicsCreatorOpensTheirProfileWhoseFollowThePortalKeepsAndWhoseDashboardShowsTheirPointsBadgesAndScoreBoard() throws Exception {
        openBugReport("Music stops after a phone call");
        tap("Game team");
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityDashboardParentScreen") != null);
        // The user id is parsed with Gson from the userData JSON in the screen's arguments.
        String id = new com.google.gson.Gson().fromJson(ZDPortalTicketsTest.screen(home, "communityDashboardParentScreen").getArgumentBundle().getString("userData"), ASAPUser.class).getId();
        AtomicReference<ASAPGameAchievement> achievement = new AtomicReference<>();
        // The achievement request starts before the wait, so its answer can arrive while the
        // profile loads; the points it returns join the expected texts.
        ZDPortalUsersAPI.getUserGameAchievements(new ZDPortalCallback.GameAchievementCallback() {
            @Override public void onGameAchievementDownloaded(ASAPGameAchievement downloaded) { achievement.set(downloaded); }
            @Override public void onException(ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, id, null);
        // the header (name, member since) and the Dashboard page: the portal's points, badges and score board of the game team
        List<String> profile = List.of(home.getString(R.string.DeskPortal_Title_profile), "Game team", home.getString(R.string.DeskPortal_Community_member_since, String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))),
                home.getString(R.string.DeskPortal_Community_Options_follow), home.getString(R.string.DeskPortal_Community_Label_dashboard), home.getString(R.string.DeskPortal_Community_Label_activity),
                awaitAnswer(achievement).getPoints(), home.getString(R.string.DeskPortal_Community_Label_points), "Topics", "Comments", "First topic", "Conversation starter", "First comment");
        // The member-since text is built with the current calendar year, and every text in the
        // list must be on the profile screen at once.
        ZDPortalHomeTest.waitFor(() -> textsOf("communityDashboardParentScreen").containsAll(profile));
        HomeStart.screenshot(home, "community-user-profile.png");
        // the page scrolled down to the badges
        View page = findKey(ZDPortalTicketsTest.screen(home, "communityDashboardScreen").getView(), "zpUserDashboardPattern");
        // Scrolling the page by its first child's full height moves it past the header to the
        // badges.
        page.scrollTo(0, ((ViewGroup) page).getChildAt(0).getHeight());
        HomeStart.screenshot(home, "community-user-dashboard-badges.png");
        // Follow turns to Following, and the portal lists the user among those I follow; a second tap unfollows
        // (tapped once the profile has loaded whom I follow, which would set the button back)
        ZDPortalHomeTest.waitFor(() -> com.zoho.desk.asap.asap_community.repositorys.CommunityRepository.Companion.getFactory().getInstance(home).usersList != null);
        tapKey("zpFollowHolder");
        ZDPortalHomeTest.waitFor(() -> textsOf("communityDashboardParentScreen").contains(home.getString(R.string.DeskPortal_Community_Options_following)));
        awaitFollowedOnThePortal(id, true);
        // a second tap counts only once the first request has answered (its toast)
        ZDPortalHomeTest.waitFor(() -> home.getString(R.string.DeskPortal_Toastmsg_user_follow).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        HomeStart.screenshot(home, "community-user-followed.png");
        tapKey("zpFollowHolder");
        ZDPortalHomeTest.waitFor(() -> textsOf("communityDashboardParentScreen").contains(home.getString(R.string.DeskPortal_Community_Options_follow)));
        awaitFollowedOnThePortal(id, false);
    }

    /** Waits until the portal lists the user among those this user follows (or not). */
    private static void awaitFollowedOnThePortal(String id, boolean followed) throws InterruptedException {
        // The portal is asked again in each round, at most 100 times with 20 ms sleeps, because
        // the request may complete after the button has changed; only the expected state returns
        // early.
        for (int i = 0; i < 100; i++) {
            AtomicReference<List<String>> ids = new AtomicReference<>();
            ZDPortalUsersAPI.myFollowedUsers(new ZDPortalCallback.UsersCallback() {
                @Override public void onUsersDownloaded(ASAPUsersList users) { List<String> all = new ArrayList<>(); for (ASAPUser u : users.getData()) all.add(u.getId()); ids.set(all); }
                @Override public void onException(ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
            }, null);
            if (awaitAnswer(ids).contains(id) == followed) return;
            Thread.sleep(20);
        }
        // Reached only when the portal never matched within the rounds; the message says which way
        // it failed.
        throw new AssertionError(id + (followed ? " not followed" : " still followed"));
    }

    /** Posts a bug report of this user's own (which no run has voted on or followed yet) and returns its id. */
    private static String postMyBugReport(String subject) throws InterruptedException {
        // Delegates with isDraft false and no tags, so the topic is published at once.
        return postMyBugReport(subject, false);
    }

    /** The bug report, posted or (isDraft) saved as this user's draft, with the tags. */
    private static String postMyBugReport(String subject, boolean isDraft, String... tags) throws InterruptedException {
        // The topic is built from seven pairs: type PROBLEM in Bug reports, with the varargs tags
        // passed as a list.
        HashMap<String, Object> data = new HashMap<>(Map.of("subject", subject, "content", "Since the update.", "type", "PROBLEM", "categoryId", bugReportsId(), "isDraft", isDraft, "tag", List.of(tags)));
        AtomicReference<CommunityTopic> posted = new AtomicReference<>();
        ZDPortalCommunityAPI.addTopic(new ZDPortalCallback.CommunityAddTopicCallback() {
            @Override public void onTopicAdded(CommunityTopic topic) { posted.set(topic); }
            @Override public void onException(ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, data, null);
        return awaitAnswer(posted).getId();
    }

    /** The id of the portal's Bug reports category. */
    private static String bugReportsId() throws InterruptedException {
        AtomicReference<String> bugs = new AtomicReference<>();
        ZDPortalCommunityAPI.getCommunityCategories(new ZDPortalCallback.CommunityCategoriesCallback() {
            @Override public void onCommunityCategoriesDownloaded(CommunityCategoriesList list) {
                // Every category is checked; the last one with the name wins, and with none the
                // reference stays null, so awaitAnswer returns null after its rounds.
                for (CommunityCategory category : list.getData()) if (category.getName().equals("Bug reports")) bugs.set(category.getId());
            }
            @Override public void onException(ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, null);
        return awaitAnswer(bugs);
    }

    /** Waits until the portal holds the topic followed (or not) by this user: the button turns at once, its request follows. */
    private static void awaitFollowing(String id, boolean following) throws InterruptedException {
        // Polls with a fresh request each round, up to 100 rounds with 20 ms sleeps, then asserts
        // on one more read.
        for (int i = 0; i < 100 && topicOnThePortal(id).isFollowing() != following; i++) Thread.sleep(20);
        assertEquals(following, topicOnThePortal(id).isFollowing());
    }

    /** Opens the topic of the subject from the community's Bug reports, on its detail when its author shows. */
    private void openMyBugReport(String subject) throws InterruptedException {
        tap(home.getString(R.string.DeskPortal_Dashboard_community_title));
        awaitShown("Bug reports");
        tap("Bug reports");
        awaitShown(subject);
        tap(subject);
        awaitShown("Player"); // the author, on the topic's detail
    }

    @Test
    public void aVoteOnATopicIsCountedOnItsDetailAndOnThePortal() throws Exception {
        String subject = "Sound crackles " + System.nanoTime();
        String id = postMyBugReport(subject);
        openMyBugReport(subject);
        // The topic was just posted by this user, so its like count starts at 0.
        assertEquals("0", ((TextView) findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpThumpsUpCount")).getText().toString());
        tapKey("zpThumpsUpHolder");
        // the count on the screen follows the portal's answer
        for (int i = 0; i < 400 && !((TextView) findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpThumpsUpCount")).getText().toString().equals("1"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals("1", ((TextView) findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpThumpsUpCount")).getText().toString());
        assertEquals(1, topicOnThePortal(id).getLikeCount());
        deletePostedTopic(id);
    }

    @Test
    public void followOnMyTopicTurnsToUnfollowAndBackAndThePortalKeepsEach() throws Exception {
        String subject = "Lag on level five " + System.nanoTime();
        String id = postMyBugReport(subject);
        openMyBugReport(subject);
        // A freshly posted topic has not been followed by any run, so its button starts at Follow.
        awaitShown(home.getString(R.string.DeskPortal_Community_Options_follow));
        tapKey("zpFollowButton");
        awaitShown(home.getString(R.string.DeskPortal_Community_Options_unfollow));
        awaitFollowing(id, true);
        HomeStart.screenshot(home, "community-topic-followed.png");
        tapKey("zpFollowButton");
        awaitShown(home.getString(R.string.DeskPortal_Community_Options_follow));
        awaitFollowing(id, false);
        deletePostedTopic(id);
    }

    @Test
    public void aTopicsDetailListsItsRelatedArticlesAndOneOpensOnATap() throws Exception {
        String subject = "Progress gone after a crash " + System.nanoTime();
        String id = postMyBugReport(subject);
        openMyBugReport(subject);
        // the knowledge base's articles whose title shares a word with the subject
        awaitShown(home.getString(R.string.DeskPortal_Helpcenter_article_detail_relatedtitle), "Saving your progress", "Moving your progress to a new device");
        HomeStart.screenshot(home, "community-topic-related.png");
        tap("Saving your progress");
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "kbArticleDetailScreen") != null);
        // The article detail's text sits in the zpfaqcontent web view, not zpContent.
        awaitWebText("zpfaqcontent", "The game saves at every checkpoint");
        deletePostedTopic(id);
    }

    @Test
    public void backFromMyTopicsCommentsAfterItsTagAndARelatedArticleReturnsToItAndThenToTheCategoryListingIt() throws Exception {
        String subject = "Progress lost in the cave " + System.nanoTime();
        // The tag uses the last six digits of nanoTime: 1234567890123 gives cave890123, short but
        // unlikely to repeat.
        String tag = "cave" + System.nanoTime() % 1000000;
        String id = postMyBugReport(subject, false, tag);
        openMyBugReport(subject);
        // Each detour, first the tag's list and then a related article, is undone with a back
        // press before the comments are opened.
        tap(tag);
        ZDPortalHomeTest.waitFor(() -> textsOf("communityTagsTopicListScreen").contains(subject));
        pressBack();
        tap("Saving your progress");
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "kbArticleDetailScreen") != null);
        pressBack();
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "kbArticleDetailScreen") == null);
        tapKey("zpReplyHolder");
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicCommentListScreen") != null);
        pressBack();
        // the article's visit counts as no entry into the knowledge base, so the comments' return keeps the topic
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicCommentListScreen") == null && textsOf("communityTopicDetailScreen").contains(subject));
        pressBack();
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicDetailScreen") == null && textsOf("communityTopicCollapseListScreen").contains(subject));
        deletePostedTopic(id);
    }

    @Test
    public void backOnATopicFormWithATitleAsksWhereCancelKeepsTheFormAndOkLeavesIt() throws Exception {
        // The home's add-topic item opens the topic form with General discussion preset.
        tap(home.getString(R.string.DeskPortal_Community_addTopic_title));
        awaitShown(home.getString(R.string.DeskPortal_Options_send), "General discussion");
        // typeTopic fills the title and the description, so the back press has typed content to
        // ask about.
        typeTopic("Spider boss ignores my shield", "It hits through the shield.");
        pressBack();
        // discardAlert returns the shown discard alert; the screenshot is taken of the dialog's
        // own window, which is separate from the activity's.
        android.app.AlertDialog alert = ZDPortalTicketsTest.discardAlert(home);
        HomeStart.screenshot(alert.getWindow().getDecorView(), "community-topic-discard-alert.png");
        // Cancel closes the alert and keeps the form with its title.
        alert.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ZDPortalHomeTest.waitFor(() -> !alert.isShowing() && ZDPortalTicketsTest.screen(home, "asapAlertDialogScreen") == null);
        assertEquals("Spider boss ignores my shield", titleField().getText().toString());
        // the bar's back arrow asks the same; OK leaves the form for the home
        tapKey("zpback");
        // OK leaves the form without posting, and the home stays open.
        ZDPortalTicketsTest.discardAlert(home).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicEditorScreen") == null);
        assertFalse(home.isFinishing());
    }

    @Test
    public void theHomesAddATopicRefusesATopicWithoutATitleAndPostsAFilledOneInTheCategoryChosenOnIt() throws Exception {
        tap(home.getString(R.string.DeskPortal_Community_addTopic_title));
        // The add-title hint must show in the empty title row before Send is tried.
        awaitShown(home.getString(R.string.DeskPortal_Options_send), home.getString(R.string.DeskPortal_Label_add_title_hint), "General discussion");
        ZDPortalTicketsTest.assertAtTheBarsRightEdge(findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpsend"));
        HomeStart.screenshot(home, "topic-form.png");
        // Send without a title must show the add-title message and leave the form open.
        tapKey("zpsend");
        awaitShown(home.getString(R.string.DeskPortal_Lable_add_title));

        // the title row's text field, and the description's editor page reporting what is typed (the category: the first, preset)
        String subject = "Controller not found " + System.nanoTime();
        typeTopic(subject, "The pad is not seen after the update.");
        // the preset category's row opens its pick list; the category chosen there shows in the row
        String id = postInBugReports(subject);
        assertEquals(subject, topicOnThePortal(id).getSubject());

        // the home, opened again: its community lists the topic in the chosen category
        backToTheHomeOpenedAgain();
        tap(home.getString(R.string.DeskPortal_Dashboard_community_title));
        awaitShown("Bug reports");
        tap("Bug reports");
        awaitShown(subject);

        deletePostedTopic(id);
    }

    @Test
    public void tagsTypedAsChipsGoWithTheTopicShowOnItsDetailAndATagListsOnlyTheTopicsWithIt() throws Exception {
        tap(home.getString(R.string.DeskPortal_Community_addTopic_title));
        awaitShown(home.getString(R.string.DeskPortal_Options_send), home.getString(R.string.DeskPortal_Label_tags), "General discussion");
        String subject = "Pad disconnects " + System.nanoTime();
        typeTopic(subject, "The pad drops every few minutes.");
        // a comma ends a tag: it becomes a chip and the cell is empty again
        String tag = "pad" + System.nanoTime() % 1000000;
        // The tag cell is found by its editableCell key; each setText ending in a comma is
        // expected to become a chip and clear the cell.
        EditText cell = (EditText) findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "editableCell");
        cell.setText("bluetooth,");
        cell.setText(tag + ",");
        awaitShown("bluetooth", tag);
        assertEquals("", cell.getText().toString());
        // Another 100 ms of looper time lets the chips settle before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        HomeStart.screenshot(home, "community-topic-form-tags.png");
        String id = postInBugReports(subject);

        backToTheHomeOpenedAgain();
        openMyBugReport(subject);
        awaitShown(home.getString(R.string.DeskPortal_Label_tags), "bluetooth", tag);
        HomeStart.screenshot(home, "community-topic-tags.png");
        tap(tag);
        awaitShown(home.getString(R.string.DeskPortal_Label_tags_header, tag));
        // ZDPortalHomeTest.texts fills the list passed to it with the TextViews under the view;
        // the wait ends when one of them is the subject.
        ZDPortalHomeTest.waitFor(() -> ZDPortalHomeTest.texts(ZDPortalTicketsTest.screen(home, "communityTagsTopicListScreen").getView(), new ArrayList<>()).stream().anyMatch(t -> t.getText().toString().equals(subject)));
        HomeStart.screenshot(home, "community-tag-topics.png");
        List<String> listed = new ArrayList<>();
        for (TextView text : ZDPortalHomeTest.texts(ZDPortalTicketsTest.screen(home, "communityTagsTopicListScreen").getView(), new ArrayList<>())) listed.add(text.getText().toString());
        // A seeded topic without the tag must not be listed under it.
        assertFalse(listed.toString(), listed.contains("Music stops after a phone call"));
        deletePostedTopic(id);
    }

    /** My bug report, posted and opened, its more icon tapped: its id. */
    private String myBugReportsMenu(String subject) throws Exception {
        String id = postMyBugReport(subject);
        openMyBugReport(subject);
        tapKey("zpMoreIcon");
        return id;
    }

    @Test
    public void myTopicsMenuEditsItsTitleShownOnItsDetailsAndThePortal() throws Exception {
        String subject = "Crash on start " + System.nanoTime();
        String id = myBugReportsMenu(subject);
        awaitShown(home.getString(R.string.DeskPortal_Options_edit), home.getString(R.string.DeskPortal_Options_delete));
        HomeStart.screenshot(home, "community-topic-menu.png");
        tap(home.getString(R.string.DeskPortal_Options_edit));
        // the editor, filled with the topic: a new title goes out with Send and shows on the details
        ZDPortalHomeTest.waitFor(() -> titleField() != null && titleField().getText().toString().equals(subject));
        String edited = "Crash on start, fixed title " + System.nanoTime();
        titleField().setText(edited);
        // After Send the editor closes, the details show the new title and the portal must hold it
        // too.
        tapKey("zpsend");
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicEditorScreen") == null);
        awaitShown(edited);
        assertEquals(edited, topicOnThePortal(id).getSubject());
        deletePostedTopic(id);
    }

    @Test
    public void myTopicsMenuDeletesItAfterTheAlertWhileAnothersTopicHasNoMenu() throws Exception {
        String subject = "Stuck on the map " + System.nanoTime();
        String id = myBugReportsMenu(subject);
        tap(home.getString(R.string.DeskPortal_Options_delete));
        // ZDPortalTicketsTest.alert finds the dialog by its message, here the delete-topic text.
        android.app.AlertDialog alert = ZDPortalTicketsTest.alert(home.getString(R.string.DeskPortal_Label_delete_topic_alert_msg));
        HomeStart.screenshot(alert.getWindow().getDecorView(), "community-topic-delete-alert.png");
        // The positive button confirms the delete.
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // back on the category's topics, which no longer list it; nor does the portal hold it
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicDetailScreen") == null
                && textsOf("communityTopicCollapseListScreen").contains("Music stops after a phone call") && !textsOf("communityTopicCollapseListScreen").contains(subject));
        HomeStart.screenshot(home, "community-topic-deleted.png");
        assertGoneFromThePortal(id);
        // another player's topic has no more icon: nothing to edit or delete
        tap("Music stops after a phone call");
        awaitShown("Game team");
        awaitWebText("zpContent", "The music does not come back after a call.");
        // findKey returns null: no shown view on the other author's topic carries zpMoreIcon.
        assertEquals(null, findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpMoreIcon"));
    }

    @Test
    public void myCommentsMenuEditsItRepliesUnderItAndDeletesTheReplyThenTheComment() throws Exception {
        String subject = "Freeze in the shop " + System.nanoTime();
        String id = postMyBugReport(subject);
        String mine = "It freezes when I buy coins " + System.nanoTime();
        AtomicReference<String> commentId = new AtomicReference<>();
        // The comment is added through the API before the topic is opened, so it is on the portal
        // when the comment list loads; its id is kept to find its more icon.
        ZDPortalCommunityAPI.addTopicComment(new ZDPortalCallback.CommunityAddCommentCallback() {
            @Override public void onTopicCommentAdded(CommunityTopicComment comment) { commentId.set(comment.getId()); }
            @Override public void onException(ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, new HashMap<>(Map.of("content", mine)), id, null);
        awaitAnswer(commentId);
        openMyBugReport(subject);
        tapKey("zpReplyHolder");
        awaitComment(mine);
        // Edit: the comment editor opens with its text, and the sent text replaces it
        commentMenu(commentId.get(), home.getString(R.string.DeskPortal_Options_edit));
        // The editor's web view must hold the comment's text, showing that Edit opened it filled.
        awaitWebText("zpeditfield", mine);
        String edited = "It freezes when I buy gems " + System.nanoTime();
        typeInEditor(edited);
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicCommentEditorScreen") == null);
        awaitComment(edited);
        // get(0) is the topic's only top-level comment, which must now hold the edited text.
        assertEquals(edited, commentsOnThePortal(id).get(0).getContent());
        // Comment: the editor's header names whose comment is answered; the reply shows under it
        commentMenu(commentId.get(), home.getString(R.string.DeskPortal_Options_comment));
        // The reply editor's header names the author being answered, Player for this user's own
        // comment.
        awaitShown("Commenting on Player");
        HomeStart.screenshot(home, "community-comment-reply-editor.png");
        String reply = "Same here since Monday " + System.nanoTime();
        typeInEditor(reply);
        awaitComment(reply);
        List<String> shown = webTexts("zpCommentContent");
        // Exactly two comment web views in tree order: the edited comment, then its reply.
        assertTrue(shown.toString(), shown.size() == 2 && shown.get(0).contains(edited) && shown.get(1).contains(reply));
        HomeStart.screenshot(home, "community-comment-reply.png");
        // Delete, through the alert: the reply, then the comment
        commentMenu(commentsOnThePortal(id).get(0).getReplies().get(0).getId(), home.getString(R.string.DeskPortal_Options_delete));
        ZDPortalTicketsTest.alert(home.getString(R.string.DeskPortal_Tickets_Label_delete_ticket_hint)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // One web view left: the reply is gone and the comment still shows.
        ZDPortalHomeTest.waitFor(() -> webTexts("zpCommentContent").size() == 1);
        assertTrue(commentsOnThePortal(id).get(0).getReplies().isEmpty());
        commentMenu(commentId.get(), home.getString(R.string.DeskPortal_Options_delete));
        ZDPortalTicketsTest.alert(home.getString(R.string.DeskPortal_Tickets_Label_delete_ticket_hint)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Nothing is left on screen, and the portal answers an empty list for the topic's
        // comments.
        ZDPortalHomeTest.waitFor(() -> webTexts("zpCommentContent").isEmpty());
        assertTrue(commentsOnThePortal(id).isEmpty());
        deletePostedTopic(id);
    }

    /** Waits until the portal stand-in no longer holds the topic (or draft): asked for it, it answers an error. */
    private static void assertGoneFromThePortal(String id) throws InterruptedException {
        // held starts true so the loop runs; each round clears it to null, asks again, and
        // awaitAnswer waits for true (still held) or false (the portal answered an error). The
        // loop ends on false or after 100 rounds.
        AtomicReference<Boolean> held = new AtomicReference<>(true);
        for (int i = 0; i < 100 && held.get(); i++) {
            held.set(null);
            ZDPortalCommunityAPI.getTopicDetails(new ZDPortalCallback.CommunityTopicDetailsCallback() {
                @Override public void onCommunityTopicDetailsDownloaded(CommunityTopic downloaded) { held.set(true); }
                @Override public void onException(ZDPortalException e) { held.set(false); }
            }, id, null);
            awaitAnswer(held);
        }
        assertFalse(held.get());
    }

    /** Taps the more icon of the comment row and the choice on its sheet. */
    private void commentMenu(String commentId, String choice) throws InterruptedException {
        // The comment's id is passed with the key so that the more icon of that comment's row is
        // clicked when several comments are listed.
        ZDPortalTicketsTest.view(ZDPortalTicketsTest.screen(home, "communityTopicCommentListScreen").getView(), "zpMoreIcon", commentId).performClick();
        tap(choice);
    }

    /** Types the text into the comment editor (its page's script reports it) and sends it. */
    private void typeInEditor(String text) throws Exception {
        typeIntoEditor(text);
        tapKey("zpsend");
    }

    /** Types the text into the comment editor: its page's script reports it. */
    private void typeIntoEditor(String text) throws Exception {
        Object handler = shadowOf((EditorWebView) findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpeditfield")).getJavascriptInterface("ZDWebViewNativeHandler");
        handler.getClass().getMethod("onContentChanged", String.class).invoke(handler, text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The topic's comments (with their replies) as the portal stand-in holds them now. */
    private static List<CommunityTopicComment> commentsOnThePortal(String topicId) throws InterruptedException {
        AtomicReference<List<CommunityTopicComment>> comments = new AtomicReference<>();
        ZDPortalCommunityAPI.getTopicComments(new ZDPortalCallback.CommunityTopicCommentsCallback() {
            @Override public void onCommunityTopicCommentsDownloaded(List<CommunityTopicComment> downloaded) { comments.set(downloaded); }
            // An error answer yields an empty list rather than a failure, so a removed topic reads
            // as one with no comments.
            @Override public void onException(ZDPortalException e) { comments.set(new ArrayList<>()); }
        }, topicId, null);
        return awaitAnswer(comments);
    }

    @Test
    public void aTopicSavedAsDraftIsCountedListedAndOpensWithItsTextToBePosted() throws Exception {
        tap(home.getString(R.string.DeskPortal_Community_addTopic_title));
        awaitShown(home.getString(R.string.DeskPortal_Options_send), home.getString(R.string.DeskPortal_Label_add_title_hint), "General discussion");
        String subject = "Half a topic " + System.nanoTime();
        typeTopic(subject, "Written in two goes.");
        // zpmore opens the form's extra options, where Save as draft is one of the choices.
        tapKey("zpmore");
        awaitShown(home.getString(R.string.DeskPortal_Options_save_as_draft));
        tap(home.getString(R.string.DeskPortal_Options_save_as_draft));
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicEditorScreen") == null);

        // the form again: its bar counts the drafts, which list the saved one
        tap(home.getString(R.string.DeskPortal_Community_addTopic_title));
        ZDPortalHomeTest.waitFor(() -> findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpdraftcount") != null);
        // At least one rather than an exact number, because drafts left by other tests or runs
        // also count.
        assertTrue(Integer.parseInt(((TextView) findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpdraftcount")).getText().toString()) >= 1);
        HomeStart.screenshot(home, "community-topic-form-drafts.png");
        tapKey("zpdraftholder");
        ZDPortalHomeTest.waitFor(() -> textsOf("communityTopicDraftListScreen").contains(subject));
        HomeStart.screenshot(home, "community-topic-drafts.png");
        // a tap opens the draft in the form with its text; Send posts it
        tap(subject);
        // The draft list must have closed and the title field must hold the draft's subject before
        // its description is checked.
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicDraftListScreen") == null && titleField() != null && titleField().getText().toString().equals(subject));
        awaitWebText("zpeditfield", "Written in two goes.");
        tapKey("zpsend");
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicDetailViewScreen") != null);
        String id = ZDPortalTicketsTest.screen(home, "communityTopicDetailViewScreen").getArgumentBundle().getString("communityTopicId");
        // A draft sent from the form must reach the portal as PUBLISHED.
        assertEquals("PUBLISHED", topicOnThePortal(id).getStatus());
        assertEquals(subject, topicOnThePortal(id).getSubject());
        deletePostedTopic(id);
    }

    @Test
    public void aDraftDeletedThroughTheAlertLeavesItsListAndTheFormsCount() throws Exception {
        String subject = "Draft to drop " + System.nanoTime();
        // The draft is created through the API with isDraft true, so its id is known and can pick
        // its row in the draft list.
        String id = postMyBugReport(subject, true);
        tap(home.getString(R.string.DeskPortal_Community_addTopic_title));
        awaitShown(home.getString(R.string.DeskPortal_Options_send), "General discussion");
        // Waits for a positive count first, because draftCount reads 0 until the count view shows.
        ZDPortalHomeTest.waitFor(() -> draftCount() > 0);
        int drafts = draftCount();
        tapKey("zpdraftholder");
        ZDPortalHomeTest.waitFor(() -> textsOf("communityTopicDraftListScreen").contains(subject));
        // a long press selects the draft, the bar's delete icon asks through the alert, whose Delete removes it
        ZDPortalTicketsTest.view(ZDPortalTicketsTest.screen(home, "communityTopicDraftListScreen").getView(), "zpPickListHolder", id).performLongClick();
        ZDPortalHomeTest.waitFor(() -> findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpDelete") != null);
        HomeStart.screenshot(home, "community-topic-draft-selected.png");
        tapKey("zpDelete");
        android.app.AlertDialog alert = ZDPortalTicketsTest.alert(home.getString(R.string.DeskPortal_Label_delete_draft_alert_msg));
        HomeStart.screenshot(alert.getWindow().getDecorView(), "community-topic-draft-delete-alert.png");
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ZDPortalHomeTest.waitFor(() -> !textsOf("communityTopicDraftListScreen").contains(subject));
        assertGoneFromThePortal(id);
        // back on the form, its bar counts one draft less
        ZDPortalHomeKBTest.back(home);
        // One fewer than the count read before: with 3 drafts before the delete, the bar must read
        // 2.
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicDraftListScreen") == null && draftCount() == drafts - 1);
    }

    @Test
    public void thePreviewShowsTheTypedTopicAndItsSendPostsIt() throws Exception {
        tap(home.getString(R.string.DeskPortal_Community_addTopic_title));
        awaitShown(home.getString(R.string.DeskPortal_Options_send), "General discussion");
        String subject = "Tutorial skips itself " + System.nanoTime();
        typeTopic(subject, "The tutorial closes before its second step.");
        tapKey("zpmore");
        tap(home.getString(R.string.DeskPortal_Community_Options_preview));
        ZDPortalHomeTest.waitFor(() -> textsOf("communityTopicDetailPreviewScreen").contains(subject));
        awaitWebText("zpContent", "The tutorial closes before its second step.");
        // Send on the preview must also sit at the right edge of its bar, as on the forms.
        ZDPortalTicketsTest.assertAtTheBarsRightEdge(ZDPortalTicketsTest.view(ZDPortalTicketsTest.screen(home, "communityTopicDetailPreviewScreen").getView(), "zpsend", null));
        HomeStart.screenshot(home, "community-topic-preview.png");
        tapKey("zpsend");
        // Sending from the preview replaces it with the posted topic's detail screen.
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicDetailPreviewScreen") == null
                && ZDPortalTicketsTest.screen(home, "communityTopicDetailViewScreen") != null);
        awaitShown(subject, "Player");
        String id = ZDPortalTicketsTest.screen(home, "communityTopicDetailViewScreen").getArgumentBundle().getString("communityTopicId");
        assertEquals(subject, topicOnThePortal(id).getSubject());
        deletePostedTopic(id);
    }

    /** The drafts counted on the topic form's bar (none shown: 0). */
    private int draftCount() {
        View count = findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpdraftcount");
        // A missing count view or an empty label reads as 0; otherwise the label must parse as an
        // integer.
        return count == null || ((TextView) count).length() == 0 ? 0 : Integer.parseInt(((TextView) count).getText().toString());
    }

    /** The texts on the screen of the rUid. */
    private List<String> textsOf(String rUid) {
        List<String> texts = new ArrayList<>();
        ZPlatformScreenFragment screen = ZDPortalTicketsTest.screen(home, rUid);
        // A missing screen, or one without a view, yields an empty list, so conditions like
        // contains stay false while waiting.
        if (screen == null || screen.getView() == null) return texts;
        for (TextView text : ZDPortalHomeTest.texts(screen.getView(), new ArrayList<>())) texts.add(text.getText().toString());
        return texts;
    }

    private void pressBack() {
        // Down then up, the key pair of a back press, dispatched straight to the activity.
        home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** The rows of the list on the screen of the rUid. */
    private int rowsOf(String rUid) {
        // Counts the adapter's items, including rows not laid out, so it gives the list's full
        // length.
        return ZDPortalHomeKBTest.find(ZDPortalTicketsTest.screen(home, rUid).getView(), androidx.recyclerview.widget.RecyclerView.class).getAdapter().getItemCount();
    }

    /** The topic editor's title field. */
    private EditText titleField() {
        ZPlatformScreenFragment editor = ZDPortalTicketsTest.screen(home, "communityTopicEditorScreen");
        if (editor == null || editor.getView() == null) return null;
        List<View> fields = new ArrayList<>();
        editFields(editor.getView(), fields);
        // The first EditText among the shown zpeditfield views is the title; the description is
        // the EditorWebView found under the same key.
        for (View field : fields) if (field instanceof EditText) return (EditText) field;
        return null;
    }

    /** Types the title into the form's title row and the text into its description's editor page (which reports it). */
    private void typeTopic(String subject, String text) throws Exception {
        List<View> fields = new ArrayList<>();
        editFields(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), fields);
        // Every shown EditText with the key must be enabled and gets the subject; every
        // EditorWebView then gets the text through its handler, and the looper is idled once after
        // both.
        for (View field : fields) {
            if (field instanceof android.widget.EditText) {
                assertTrue(field.isEnabled());
                ((TextView) field).setText(subject);
            }
        }
        for (View field : fields) {
            if (field instanceof EditorWebView) {
                Object handler = shadowOf((EditorWebView) field).getJavascriptInterface("ZDWebViewNativeHandler");
                handler.getClass().getMethod("onContentChanged", String.class).invoke(handler, text);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks Bug reports on the form's Section row (preset: General discussion) and sends the form: returns the posted topic's id. */
    private String postInBugReports(String subject) throws InterruptedException {
        // The preset category row shows General discussion; tapping it opens the pick list, which
        // closes once Bug reports is chosen.
        tap("General discussion");
        awaitShown("Bug reports");
        tap("Bug reports");
        // The lookup screen must close before Bug reports is awaited as the row's new value.
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "asapLookupScreen") == null);
        awaitShown("Bug reports");
        tapKey("zpsend");
        awaitShown(subject, "Player"); // the posted topic's screen, with its author
        // The id is the communityTopicId argument of the detail screen that Send opened.
        return ZDPortalTicketsTest.screen(home, "communityTopicDetailViewScreen").getArgumentBundle().getString("communityTopicId");
    }

    /** The posted topic's top bar: its title and a back arrow, which closes it and the form on the home; the home is then opened again. */
    private void backToTheHomeOpenedAgain() throws Exception {
        androidx.appcompat.widget.Toolbar bar = ZDPortalHomeKBTest.find(ZDPortalTicketsTest.screen(home, "communityTopicDetailViewScreen").getView(), androidx.appcompat.widget.Toolbar.class);
        // The posted topic's bar is titled with the community title, not the topic's subject.
        assertEquals(home.getString(R.string.DeskPortal_Dashboard_community_title), String.valueOf(bar.getTitle()));
        HomeStart.screenshot(home, "topic-posted.png");
        // The first ImageButton found in the bar is clicked as its back arrow; it must close both
        // the detail and the form without finishing the activity.
        ZDPortalHomeKBTest.find(bar, android.widget.ImageButton.class).performClick();
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicDetailViewScreen") == null && ZDPortalTicketsTest.screen(home, "communityTopicEditorScreen") == null);
        assertFalse(home.isFinishing());
        // ZDPortalHome.show starts the home from the current activity; Robolectric only records
        // the intent, which then builds the new activity that replaces home for the rest of the
        // test.
        ZDPortalHome.show(home);
        home = org.robolectric.Robolectric.buildActivity(ZDPBaseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        awaitShown(home.getString(R.string.DeskPortal_Dashboard_community_title));
    }

    @Test
    public void aTopicPostedWithPicturesListsThemOnItsDetailWhereATappedOnePreviewsAndACommentWithAFileIsStoredAndListed() throws Exception {
        tap(home.getString(R.string.DeskPortal_Community_addTopic_title));
        awaitShown(home.getString(R.string.DeskPortal_Options_send), "General discussion");
        String subject = "Lag in the shop " + System.nanoTime();
        List<View> fields = new ArrayList<>();
        editFields(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), fields);
        for (View field : fields) {
            // The form is filled here as typeTopic fills it, but without its enabled check.
            if (field instanceof android.widget.EditText) ((TextView) field).setText(subject);
            if (field instanceof EditorWebView) {
                Object handler = shadowOf((EditorWebView) field).getJavascriptInterface("ZDWebViewNativeHandler");
                handler.getClass().getMethod("onContentChanged", String.class).invoke(handler, "The shop stutters when it opens.");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Two solid pictures in different colours, so the preview can be told apart by colour
        // later; their byte lengths give the sizes the detail shows.
        byte[] before = ZDPortalTicketsTest.picture(android.graphics.Color.RED);
        byte[] shot = ZDPortalTicketsTest.picture(android.graphics.Color.GREEN);
        // Each attach picks Photos from the editor's attach options, with a pickable file made
        // from the bytes.
        ZDPortalTicketsTest.attach(home, ZDPortalTicketsTest.screen(home, "communityTopicEditorScreen").getView(),
                home.getString(R.string.DeskPortal_Attachment_photos), ZDPortalTicketsTest.pickable(home, "shop-before.png", before));
        ZDPortalTicketsTest.attach(home, ZDPortalTicketsTest.screen(home, "communityTopicEditorScreen").getView(),
                home.getString(R.string.DeskPortal_Attachment_photos), ZDPortalTicketsTest.pickable(home, "shop-lag.png", shot));
        ZDPortalTicketsTest.sendWhenUploaded(home, "communityTopicEditorScreen");
        awaitShown(subject, "Player");
        String id = ZDPortalTicketsTest.screen(home, "communityTopicDetailViewScreen").getArgumentBundle().getString("communityTopicId");

        // the topic's detail, from its category, lists the pictures by name and size
        ZDPortalHome.show(home);
        home = org.robolectric.Robolectric.buildActivity(ZDPBaseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        awaitShown(home.getString(R.string.DeskPortal_Dashboard_community_title));
        tap(home.getString(R.string.DeskPortal_Dashboard_community_title));
        // the form's preset section and sub-category
        awaitShown("General discussion");
        tap("General discussion");
        awaitShown("Strategy tips");
        tap("Strategy tips");
        awaitShown(subject);
        tap(subject);
        // namesAndSizes turns each file name and byte length into the texts the detail is expected
        // to show.
        awaitShown(ZDPortalTicketsTest.namesAndSizes(Map.of("shop-before.png", before.length, "shop-lag.png", shot.length)).toArray(new String[0]));
        HomeStart.screenshot(home, "topic-attachments.png");
        // a tap on the second picture (the form keeps its files unordered) opens the preview on it, which shows it
        List<String> listed = ZDPortalHomeTest.shown(home);
        // Whichever picture is listed second is tapped: if shop-lag.png comes after
        // shop-before.png, the preview must show green, otherwise shop-before.png is tapped and
        // red is expected.
        boolean lagSecond = listed.indexOf("shop-lag.png") > listed.indexOf("shop-before.png");
        tap(lagSecond ? "shop-lag.png" : "shop-before.png");
        ZDPortalHomeTest.waitFor(() -> {
            ZPlatformScreenFragment page = ZDPortalTicketsTest.screen(home, "asapImagePreviewScreen");
            return page != null && page.getView() != null && page.getView().isShown() && ZDPortalHomeKBTest.shows(ZDPortalHomeKBTest.find(
                    ZDPortalTicketsTest.view(page.getView(), "attachmentImage", null), android.widget.ImageView.class), lagSecond ? android.graphics.Color.GREEN : android.graphics.Color.RED);
        });
        HomeStart.screenshot(home, "topic-attachment-preview.png");
        ZDPortalHomeKBTest.back(home);
        // The wait is on the attachment preview's base screen, which must be gone after back.
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "asapAttachmentPreviewBaseScreen") == null);

        // a comment with a file: its editor's attach item, and the comments list it with the file
        tapKey("zpReplyHolder");
        ZDPortalHomeTest.waitFor(() -> ZDPortalTicketsTest.screen(home, "communityTopicCommentListScreen") != null);
        tapKey("zpaddtopic");
        awaitShown(home.getString(R.string.DeskPortal_Options_send));
        String comment = "The log of the stutter " + System.nanoTime();
        Object handler = shadowOf((EditorWebView) findKey(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), "zpeditfield")).getJavascriptInterface("ZDWebViewNativeHandler");
        handler.getClass().getMethod("onContentChanged", String.class).invoke(handler, comment);
        // A small UTF-8 text file; its byte length is the size passed to namesAndSizes for the
        // listing check.
        byte[] log = "12:00:01 shop opened\n12:00:03 frame 2.1s\n".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // The comment's file goes through the Files choice rather than Photos.
        ZDPortalTicketsTest.attach(home, ZDPortalTicketsTest.screen(home, "communityTopicCommentEditorScreen").getView(),
                home.getString(R.string.DeskPortal_Attachment_files), ZDPortalTicketsTest.pickable(home, "stutter.log", log));
        ZDPortalTicketsTest.sendWhenUploaded(home, "communityTopicCommentEditorScreen");
        awaitComment(comment);
        awaitShown(ZDPortalTicketsTest.namesAndSizes(Map.of("stutter.log", log.length)).toArray(new String[0]));
        deletePostedTopic(id);
    }

    /** The category's topics stay as other tests and later runs count them. */
    private static void deletePostedTopic(String id) throws Exception {
        // An error fails the test in the callback, and no answer within the wait also fails it,
        // because assertTrue cannot take the null that awaitAnswer returns.
        AtomicReference<Boolean> deleted = new AtomicReference<>();
        ZDPortalCommunityAPI.deleteTopic(new ZDPortalCallback.CommunityDeleteTopicCallback() {
            @Override public void onTopicDeleted() { deleted.set(true); }
            @Override public void onException(ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, id, null);
        assertTrue(awaitAnswer(deleted));
    }

    private static void editFields(View view, List<View> into) {
        // Collects shown zpeditfield views in tree order; titleField and typeTopic rely on it to
        // find both the title EditText and the description's EditorWebView.
        if (view.isShown() && view.getTag() instanceof ZPlatformUILiveData && ((ZPlatformUILiveData) view.getTag()).getKey().equals("zpeditfield")) into.add(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) editFields(((ViewGroup) view).getChildAt(i), into);
    }
}
