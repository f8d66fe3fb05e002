package com.zoho.desk.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZDPortalKBAPI;
import com.zoho.desk.asap.api.response.KBArticle;

import com.zoho.desk.asap.common.activities.ZDPBaseActivity;
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The knowledge base from the help centre's home (its Solutions card) against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZDPortalHomeKBTest {

    private final ZDPortalHomeTest start = new ZDPortalHomeTest();
    private ZDPBaseActivity home;

    @Before
    public void newProcess() {
        start.newProcess();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The screen on top (the last fragment the platform added; in the drawer host, the last of its screens). */
    private ZPlatformScreenFragment top() {
        return top(home.getSupportFragmentManager());
    }

    private static ZPlatformScreenFragment top(androidx.fragment.app.FragmentManager fm) {
        ZPlatformScreenFragment top = null;
        for (Object f : fm.getFragments()) {
            if (f instanceof ZPlatformScreenFragment) top = (ZPlatformScreenFragment) f;
        }
        return top != null && top.getHasDrawer() ? top(top.getChildFragmentManager()) : top;
    }

    private List<TextView> onTop() {
        List<TextView> into = new ArrayList<>();
        ZPlatformScreenFragment top = top();
        if (top != null && top.getView() != null) ZDPortalHomeTest.texts(top.getView(), into);
        return into;
    }

    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (TextView t : onTop()) shown.add(t.getText().toString());
        return shown;
    }

    /** Taps the (first) row, card or button showing the text, where its tap listener sits. */
    private void tap(String text) throws InterruptedException {
        waitFor(() -> shown().contains(text));
        View tappable = null;
        for (TextView t : onTop()) if (tappable == null && t.getText().toString().equals(text)) tappable = t;
        while (!tappable.hasOnClickListeners()) tappable = (View) tappable.getParent();
        tappable.performClick();
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The article as the portal holds it. */
    private static KBArticle onThePortal(String articleId) throws InterruptedException {
        AtomicReference<KBArticle> article = new AtomicReference<>();
        ZDPortalKBAPI.getArticleDetails(new ZDPortalCallback.ArticleDetailsCallback() {
            @Override public void onArticleDetailsDownloaded(KBArticle a) { article.set(a); }

            @Override public void onException(ZDPortalException e) { throw new AssertionError(e.getErrorMsg()); }
        }, articleId, "en", null);
        waitFor(() -> article.get() != null);
        return article.get();
    }

    /** The script that gave the article's body to its loaded page. */
    private String bodyScript;

    /** From the home, through the Solutions card and the category Account and purchases, the article titled so. */
    private void openArticle(String title) throws Exception {
        home = start.signedInHome();
        tap(home.getString(R.string.DeskPortal_Dashboard_helpcenter_title));
        waitFor(() -> shown().containsAll(List.of("Getting started", "Account and purchases")));
        tap("Account and purchases");
        waitFor(() -> shown().containsAll(List.of("Restoring purchases", "Moving your progress to a new device")));
        tap(title);
        waitFor(() -> "kbArticleDetailScreen".equals(top().getZpScreen().getRUid()) && shown().contains(title));
        // once its page has loaded, the body's script reports its content loaded, and the vote bar shows the counts
        WebView body = find(top().getView(), WebView.class);
        shadowOf(body).getWebViewClient().onPageFinished(body, "file:///android_asset");
        bodyScript = shadowOf(body).getLastEvaluatedJavascript();
        Object page = shadowOf(body).getJavascriptInterface("ZDWebViewNativeHandler");
        page.getClass().getMethod("onContentLoaded").invoke(page);
        waitFor(() -> shown().size() == 5);
    }

    @Test
    public void aDislikeIsCountedAndOpensTheFeedbackFormWhichThePortalTakes() throws Exception {
        openArticle("Moving your progress to a new device");
        String articleId = top().getArgumentBundle().getString("articleId");
        KBArticle before = onThePortal(articleId);
        // the thumbs-down count follows the thumbs-up count
        List<TextView> texts = onTop();
        View dislike = texts.get(texts.size() - 1);
        while (!dislike.hasOnClickListeners()) dislike = (View) dislike.getParent();
        dislike.performClick();
        waitFor(() -> "kbArticleFeedbackScreen".equals(top().getZpScreen().getRUid()));
        assertEquals(before.getDislikeCount() + 1, onThePortal(articleId).getDislikeCount());

        waitFor(() -> find(top().getView(), android.widget.EditText.class) != null);
        assertTrue(find(top().getView(), android.widget.EditText.class).isEnabled());
        find(top().getView(), android.widget.EditText.class).setText("The old device shows no sign-in button.");
        tap(home.getString(com.zoho.desk.asap.common.R.string.DeskPortal_Options_send));
        waitFor(() -> home.getString(com.zoho.desk.asap.kb.R.string.DeskPortal_Helpcenter_feedback_thx_msg).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // the sent form closes on the article, the help centre still open
        waitFor(() -> "kbArticleDetailScreen".equals(top().getZpScreen().getRUid()));
        assertFalse(home.isFinishing());
    }

    private void back() {
        back(home);
    }

    /** The back key, pressed and let go. */
    static void back(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backReturnsFromTheArticleToTheCategoryTheCategoryListAndTheHomeWhoseBackLeavesTheHelpCentre() throws Exception {
        openArticle("Restoring purchases");
        back();
        waitFor(() -> "kbArticleListScreen".equals(top().getZpScreen().getRUid()) && shown().contains("Moving your progress to a new device"));
        // the top bar's back arrow goes back as the back key does
        top().getView().findViewWithTag("zpback").performClick();
        waitFor(() -> "kbCategoryListScreen".equals(top().getZpScreen().getRUid()) && shown().contains("Getting started"));
        back();
        waitFor(() -> "ASAPHomeWithHeaderScreen".equals(top().getZpScreen().getRUid()));
        assertFalse(home.isFinishing());
        back();
        waitFor(home::isFinishing);
    }

    @Test
    public void solutionsListsCategoriesACategoryItsArticlesAndAnArticleWithItsBodyWhoseLikeIsCounted() throws Exception {
        openArticle("Restoring purchases");

        assertTrue(shown().contains(home.getString(com.zoho.desk.asap.kb.R.string.DeskPortal_Helpcenter_article_detail_vote_description)));
        // the body goes to the web view once its page (with the portal's article style sheet) has loaded
        WebView body = find(top().getView(), WebView.class);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains(
                System.getProperty("helpdesk.kb.css.url") + "support/1/css/zohohc-kb-article-theme.min.css"));
        assertTrue(bodyScript, bodyScript.contains("Sign in with the account you bought with, then tap <b>Restore"));

        String articleId = top().getArgumentBundle().getString("articleId");
        long likes = onThePortal(articleId).getLikeCount();
        tap(String.valueOf(likes));
        waitFor(() -> shown().contains(String.valueOf(likes + 1)));
        assertEquals(likes + 1, onThePortal(articleId).getLikeCount());
    }

    @After
    public void languageAsBefore() {
        com.zoho.desk.asap.common.ZDPortalConfiguration.setLanguage(null);
    }

    @Test
    public void theCategoryListsLanguageHolderOpensTheChooserWhoseSecondLanguageListsItsCategoriesAndArticles() throws Exception {
        home = start.signedInHome();
        tap(home.getString(R.string.DeskPortal_Dashboard_helpcenter_title));
        // the help centre has two languages: the list's bar shows the current one, whose tap opens the chooser
        waitFor(() -> shown().containsAll(List.of("Getting started", "English")));
        tap("English");
        waitFor(() -> "asapLanguageScreen".equals(top().getZpScreen().getRUid()) && shown().containsAll(List.of("English", "Fran\u00e7ais")));
        HomeStart.screenshot(home, "kb-language.png");
        tap("Fran\u00e7ais");
        // the list, in the chosen language, lists its categories, whose articles a category's tap lists
        waitFor(() -> "kbCategoryListScreen".equals(top().getZpScreen().getRUid()) && shown().containsAll(List.of("Fran\u00e7ais", "Premiers pas", "Compte et achats")));
        assertFalse(shown().toString(), shown().contains("Getting started"));
        HomeStart.screenshot(home, "kb-categories-fr.png");
        tap("Premiers pas");
        waitFor(() -> "kbArticleListScreen".equals(top().getZpScreen().getRUid()) && shown().contains("Commencer une partie"));
    }

    /** From the home, through the Solutions card, the category list's search (signed in: its All page); its field. */
    private EditText openSearch() throws Exception {
        home = start.signedInHome();
        tap(home.getString(R.string.DeskPortal_Dashboard_helpcenter_title));
        waitFor(() -> shown().contains("Getting started"));
        ZDPortalTicketsTest.view(top().getView(), "zpsearchicon", null).performClick();
        waitFor(() -> "globalSearch".equals(top().getZpScreen().getRUid()) && ZDPortalTicketsTest.view(top().getView(), "zpsearcheditfield", null) != null);
        return (EditText) ZDPortalTicketsTest.view(top().getView(), "zpsearcheditfield", null);
    }

    @Test
    public void anArticleOfTheOtherLanguageFoundBySearchIsAnnouncedAndThenLoads() throws Exception {
        openSearch().setText("partie");
        tap("Commencer une partie");
        // the article is French, the help centre English: the alert says so before the article loads
        android.app.AlertDialog alert = ZDPortalTicketsTest.alert(home.getString(com.zoho.desk.asap.kb.R.string.DeskPortal_Helpcenter_artcle_diff_lang_popup_msg, "fr"));
        assertEquals(null, find(top().getView(), WebView.class));
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "kbArticleDetailScreen".equals(top().getZpScreen().getRUid()) && shadowOf(find(top().getView(), WebView.class)).getLastLoadDataWithBaseURL() != null);
    }

    @Test
    public void theCategoryListsMenuIconOpensTheSideMenuWhoseCommunityItemOpensTheCommunity() throws Exception {
        home = start.signedInHome();
        tap(home.getString(R.string.DeskPortal_Dashboard_helpcenter_title));
        waitFor(() -> shown().contains("Getting started"));
        // the list's menu icon opens the drawer host's side menu, whose Community item (the last drawn) opens the community
        ZPlatformScreenFragment host = ZDPortalTicketsTest.screen(home, "asapDrawerNavigationScreen");
        assertFalse(host.getDrawerLayout().isDrawerOpen(host.getDrawerGravity()));
        ZDPortalTicketsTest.view(top().getView(), "zpMenu", null).performClick();
        // the drawer slides open frame by frame (a frame's draw moves it on)
        waitFor(() -> {
            host.getDrawerLayout().computeScroll();
            return host.getDrawerLayout().isDrawerOpen(host.getDrawerGravity());
        });
        ZDPortalHomeTest.tapCard(home, home.getString(R.string.DeskPortal_Dashboard_community_title));
        waitFor(() -> "communityCategoryListParentScreen".equals(top().getZpScreen().getRUid()) && shown().contains("Bug reports"));
    }

    @Test
    public void signedInTheCategoryListsSearchOpensTheAllPageWhichListsTheArticlesFoundOrTheEmptyStateAndOpensAnArticle() throws Exception {
        // the search opens on its All page (the first), which the typed text reaches
        EditText field = openSearch();
        field.setText("zeppelin");
        waitFor(() -> shown().contains(home.getString(R.string.DeskPortal_errormsg_no_matching_results, "zeppelin")));
        field.setText("controls");
        waitFor(() -> shown().contains("Changing the controls"));
        // a search that finds nothing after one that found rows shows its empty state alone
        field.setText("quokka");
        waitFor(() -> shown().contains(home.getString(R.string.DeskPortal_errormsg_no_matching_results, "quokka")));
        assertFalse(shown().toString(), shown().contains("Changing the controls"));
        field.setText("controls");
        tap("Changing the controls");
        waitFor(() -> "kbArticleDetailScreen".equals(top().getZpScreen().getRUid()) && shown().contains("Changing the controls"));
    }
}
