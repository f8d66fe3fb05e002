package com.zoho.desk.asap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.quanevo.bfg.placeholder.DeviceShadows;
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

    static ZPlatformScreenFragment top(androidx.fragment.app.FragmentManager fm) {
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
        waitFor(() -> keyed("zpThumpsDownCount").isShown() && ((TextView) keyed("zpThumpsDownCount")).getText().length() > 0);
    }

    /** The view of the item key on the screen on top (the first). */
    private View keyed(String key) {
        return ZDPortalTicketsTest.view(top().getView(), key, null);
    }

    /** Taps the row showing the text in the list (or chips) of the item key, where its tap listener sits. */
    private void tapIn(String key, String text) throws InterruptedException {
        waitFor(() -> keyed(key) != null && ZDPortalHomeTest.texts(keyed(key), new ArrayList<>()).stream().anyMatch(t -> t.getText().toString().equals(text)));
        View tappable = ZDPortalHomeTest.texts(keyed(key), new ArrayList<>()).stream().filter(t -> t.getText().toString().equals(text)).findFirst().get();
        while (!tappable.hasOnClickListeners()) tappable = (View) tappable.getParent();
        tappable.performClick();
    }

    /** Calls the function of the page's bridge to the app (named so, its parameters of the types), as the page's script does. */
    private void fromThePage(String bridge, String function, Class<?>[] types, Object... arguments) throws Exception {
        Object page = shadowOf(find(top().getView(), WebView.class)).getJavascriptInterface(bridge);
        page.getClass().getMethod(function, types).invoke(page, arguments);
    }

    @Test
    public void aDislikeIsCountedAndOpensTheFeedbackFormWhichThePortalTakes() throws Exception {
        openArticle("Moving your progress to a new device");
        String articleId = top().getArgumentBundle().getString("articleId");
        KBArticle before = onThePortal(articleId);
        keyed("zpThumpsDown").performClick();
        waitFor(() -> "kbArticleFeedbackScreen".equals(top().getZpScreen().getRUid()));
        assertEquals(before.getDislikeCount() + 1, onThePortal(articleId).getDislikeCount());

        waitFor(() -> find(top().getView(), android.widget.EditText.class) != null);
        assertTrue(find(top().getView(), android.widget.EditText.class).isEnabled());
        find(top().getView(), android.widget.EditText.class).setText("The old device shows no sign-in button, and the new one asks for a code that never came.");
        // a two-line feedback shows in full above its field's line; Send sits at the top bar's right edge
        ZDPortalTicketsTest.assertShownInFull(find(top().getView(), android.widget.EditText.class));
        ZDPortalTicketsTest.assertAtTheBarsRightEdge(ZDPortalTicketsTest.view(top().getView(), "zpsend", null));
        HomeStart.screenshot(home, "kb-feedback.png");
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

    /** The stored download of the app's (its attachments folder) named so. */
    private java.io.File downloaded(String name) {
        java.io.File[] found = new java.io.File(home.getFilesDir(), "zoho_desk_asap_attachments").listFiles((dir, file) -> file.endsWith("_" + name));
        return found == null || found.length == 0 ? null : found[0];
    }

    /** Whether the image view shows a picture of that colour (at its middle). */
    static boolean shows(ImageView picture, int colour) {
        if (picture.getDrawable() == null) return false;
        android.graphics.Rect shownAt = picture.getDrawable().copyBounds();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(shownAt.right + 1, shownAt.bottom + 1, android.graphics.Bitmap.Config.ARGB_8888);
        picture.getDrawable().draw(new android.graphics.Canvas(drawn));
        return drawn.getPixel(shownAt.centerX(), shownAt.centerY()) == colour;
    }

    private static byte[] bytes(java.io.File file) {
        try { return java.nio.file.Files.readAllBytes(file.toPath()); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    @Test
    public void anArticlesFilesAreListedPreviewedDownloadedOpenedAndAllSaved() throws Exception {
        home = start.signedInHome();
        tap(home.getString(R.string.DeskPortal_Dashboard_helpcenter_title));
        tap("Getting started");
        tap("Changing the controls");
        String all = home.getString(R.string.DeskPortal_Label_download_all);
        waitFor(() -> "kbArticleDetailScreen".equals(top().getZpScreen().getRUid())
                && shown().containsAll(List.of(home.getString(R.string.DeskPortal_Label_attachments), all, "controls-layout.png", "controls-sheet.pdf")));
        HomeStart.screenshot(home, "article-attachments.png");

        // a tap on the document (the second file) opens the preview on it
        tap("controls-sheet.pdf");
        waitFor(() -> "asapAttachmentPreviewBaseScreen".equals(top().getZpScreen().getRUid())
                && shown().containsAll(List.of("controls-sheet.pdf", home.getString(R.string.DeskPortal_Label_view))));
        HomeStart.screenshot(home, "attachment-preview.png");

        // download: the bar's icon saves the shown file where the player picks (its type a MIME type), from the app's own download of it
        java.io.File saved = new java.io.File(home.getCacheDir(), "sheet.pdf");
        ZDPortalTicketsTest.view(top().getView(), "zpdownloadicon", null).performClick();
        android.content.Intent writer = ZDPortalTicketsTest.answer(home, android.net.Uri.fromFile(saved));
        assertEquals(List.of("controls-sheet.pdf", "application/pdf"), List.of(writer.getStringExtra(android.content.Intent.EXTRA_TITLE), writer.getType()));
        waitFor(() -> saved.length() > 0 && downloaded("controls-sheet.pdf") != null);
        assertTrue(new String(bytes(saved), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertArrayEquals(bytes(downloaded("controls-sheet.pdf")), bytes(saved));
        // the document's View hands a viewer a content URI that reads as the file, and its type
        tap(home.getString(R.string.DeskPortal_Label_view));
        android.content.Intent view = ZDPortalTicketsTest.chosen(ZDPortalTicketsTest.asked(home));
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        try (java.io.InputStream in = home.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(bytes(saved), in.readAllBytes());
        }

        // the pager moves back to the picture, which shows
        find(top().getView(), ViewPager2.class).setCurrentItem(0, false);
        waitFor(() -> shown().contains("controls-layout.png") && ZDPortalTicketsTest.screen(home, "asapImagePreviewScreen") != null
                && ZDPortalTicketsTest.screen(home, "asapImagePreviewScreen").getView() != null);
        // the stand-in's picture is one green (the placeholder icon another colour)
        ImageView picture = find(ZDPortalTicketsTest.view(ZDPortalTicketsTest.screen(home, "asapImagePreviewScreen").getView(), "attachmentImage", null), ImageView.class);
        waitFor(() -> shows(picture, 0xFF2E7D32));

        // back on the article, download all saves both files in one zip, and the rows' sizes are the files'
        back();
        waitFor(() -> "kbArticleDetailScreen".equals(top().getZpScreen().getRUid()));
        java.io.File zip = new java.io.File(home.getCacheDir(), "controls.zip");
        tap(all);
        ZDPortalTicketsTest.answer(home, android.net.Uri.fromFile(zip));
        List<String> zipped = new ArrayList<>();
        waitFor(() -> {
            zipped.clear();
            try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zip))) {
                for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) zipped.add(e.getName());
            } catch (java.io.IOException e) {
                return false;
            }
            return zipped.size() == 2;
        });
        assertEquals(List.of("controls-layout.png", "controls-sheet.pdf"), zipped);
        assertTrue(shown().containsAll(ZDPortalTicketsTest.namesAndSizes(java.util.Map.of(
                "controls-layout.png", (int) downloaded("controls-layout.png").length(), "controls-sheet.pdf", (int) downloaded("controls-sheet.pdf").length()))));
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
        return openSearch(home, home.getString(R.string.DeskPortal_Community_sub_forum_filter_all));
    }

    /** From the signed-in home, through the Solutions card, the category list's search on the page whose tab reads so; its field. */
    static EditText openSearch(ZDPBaseActivity home, String page) throws Exception {
        ZDPortalHomeTest.tapCard(home, home.getString(R.string.DeskPortal_Dashboard_helpcenter_title));
        waitFor(() -> ZDPortalHomeTest.shown(home).contains("Getting started"));
        ZDPortalTicketsTest.view(top(home.getSupportFragmentManager()).getView(), "zpsearchicon", null).performClick();
        waitFor(() -> "globalSearch".equals(top(home.getSupportFragmentManager()).getZpScreen().getRUid())
                && ZDPortalTicketsTest.view(top(home.getSupportFragmentManager()).getView(), "zpsearcheditfield", null) != null);
        View search = top(home.getSupportFragmentManager()).getView();
        com.google.android.material.tabs.TabLayout tabs = find(search, com.google.android.material.tabs.TabLayout.class);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (((TextView) tabs.getTabAt(i).getCustomView()).getText().toString().equals(page)) tabs.getTabAt(i).view.performClick();
        }
        return (EditText) ZDPortalTicketsTest.view(search, "zpsearcheditfield", null);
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
        // the search's All page (the first), which the typed text reaches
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

    @Test
    public void theArticlesPageIsGivenTheAppsOwnScriptAndSheetWhichDefineWhatTheArticleCalls() throws Exception {
        openArticle("Restoring purchases");
        String page = shadowOf(find(top().getView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("src='file:///android_asset/js/zdp_webview_plaintxt.js'") && page.contains("href='file:///android_asset/css/zdp_webview_style.css'"));
        // every script and sheet the page names (the web view's own among them) is among the app's assets
        java.util.regex.Matcher named = java.util.regex.Pattern.compile("file:///android_asset/([^'\"]+)").matcher(page);
        while (named.find()) home.getAssets().open(named.group(1)).close();
        String script = new String(home.getAssets().open("js/zdp_webview_plaintxt.js").readAllBytes());
        for (String function : List.of("getPlainText(html)", "highlight(text)", "highlightMatchedWords(text, selectedIndex)")) {
            assertTrue(function, script.contains("function " + function));
        }
        assertTrue(new String(home.getAssets().open("css/zdp_webview_style.css").readAllBytes()).contains("mark.zdp-match"));
    }

    @Test
    public void anArticleListsItsRelatedArticlesWhichOpenOnATap() throws Exception {
        openArticle("Restoring purchases");
        waitFor(() -> keyed("zpRelatedArticleView").isShown() && shown().contains(home.getString(com.zoho.desk.asap.kb.R.string.DeskPortal_Helpcenter_article_detail_relatedtitle)));
        tapIn("zpRelatedArticleGridView", "Moving your progress to a new device");
        waitFor(() -> "kbArticleDetailScreen".equals(top().getZpScreen().getRUid()) && shown().contains("Moving your progress to a new device")
                && "Moving your progress to a new device".equals(top().getArgumentBundle().getString("articleTitle")));
    }

    @Test
    public void anArticleListsThePreviousAndNextArticlesOfItsCategoryWhichOpenOnATap() throws Exception {
        openArticle("Moving your progress to a new device");
        // its category's name above them; it came after Restoring purchases
        waitFor(() -> keyed("zpMultiChannelView").isShown() && shown().contains("Account and purchases"));
        HomeStart.screenshot(home, "kb-article.png");
        tapIn("zpMultiChannelListView", "Restoring purchases");
        waitFor(() -> "kbArticleDetailScreen".equals(top().getZpScreen().getRUid()) && "Restoring purchases".equals(top().getArgumentBundle().getString("articleTitle")));
    }

    @Test
    public void listenReadsTheArticlesTitleAndTheTextItsPageGivesWhichPauseAndResetStopAndTheRateChanges() throws Exception {
        openArticle("Restoring purchases");
        // the loaded page is asked for its text, which its script gives back
        assertTrue(shadowOf(find(top().getView(), WebView.class)).getLastEvaluatedJavascript().startsWith("javascript:getPlainText("));
        String body = "Sign in with the account you bought with, then tap Restore in the shop.";
        fromThePage("ThreadContent", "onPlainTextFetched", new Class<?>[] {String.class, String.class}, body, "<p>" + body + "</p>");
        keyed("zpListenButtonHolder").performClick();
        TextToSpeech engine = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        waitFor(() -> engine.isSpeaking() && keyed("zpPlayButtonHolder").isShown());
        assertEquals(List.of("Restoring purchases", body), shadowOf(engine).getSpokenTextList());
        HomeStart.screenshot(home, "kb-article-listen.png");

        keyed("zpTtsPlayIcon").performClick();
        waitFor(() -> !engine.isSpeaking());
        keyed("zpTtsPlayIcon").performClick();
        waitFor(engine::isSpeaking);
        tap("1.0x");
        waitFor(() -> shown().contains("1.5x"));
        assertEquals(1.5f, ((DeviceShadows.SpeakingTextToSpeech) org.robolectric.shadow.api.Shadow.extract(engine)).getSpeechRate(), 0);
        keyed("zpTtsResetIcon").performClick();
        waitFor(() -> !engine.isSpeaking() && shown().contains(home.getString(com.zoho.desk.asap.common.R.string.DeskPortal_Helpcenter_article_listen)));
    }

    @Test
    public void theMoreOptionsSheetSharesTheArticlesLinkAndFindsAWordInTheArticleWhoseCountThePageGives() throws Exception {
        openArticle("Restoring purchases");
        keyed("zpShareHolder").performClick();
        waitFor(() -> shown().contains(home.getString(com.zoho.desk.asap.common.R.string.DeskPortal_Options_share)));
        HomeStart.screenshot(home, "kb-article-more.png");
        ZDPortalHomeTest.tapCard(home, home.getString(com.zoho.desk.asap.common.R.string.DeskPortal_Options_share));
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // a chooser (the platform wraps the action's chooser in its own) of the text sent
        android.content.Intent send = shadowOf(home).getNextStartedActivity();
        while (android.content.Intent.ACTION_CHOOSER.equals(send.getAction())) send = send.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        // the article's web address on the portal
        assertEquals("http://127.0.0.1:18082/portal/kb/articles/restoring-purchases", send.getStringExtra(android.content.Intent.EXTRA_TEXT));

        waitFor(() -> "kbArticleDetailScreen".equals(top().getZpScreen().getRUid()));
        keyed("zpShareHolder").performClick();
        String findText = home.getString(com.zoho.desk.asap.kb.R.string.DeskPortal_Helpcenter_article_findText);
        waitFor(() -> shown().contains(findText));
        ZDPortalHomeTest.tapCard(home, findText);
        waitFor(() -> "kbArticleDetailScreen".equals(top().getZpScreen().getRUid()) && keyed("zpInArticleSearchInput").isShown());
        ((EditText) keyed("zpInArticleSearchInput")).setText("account");
        // the page is asked to mark the word; its script answers the count and the first one's place
        waitFor(() -> "javascript:highlightMatchedWords(\"account\",0)".equals(shadowOf(find(top().getView(), WebView.class)).getLastEvaluatedJavascript()));
        fromThePage("ThreadContent", "totalWordCount", new Class<?>[] {int.class, int.class}, 1, 40);
        waitFor(() -> "1 / 1".equals(((TextView) keyed("zpInArticleWordCount")).getText().toString()));
        HomeStart.screenshot(home, "kb-article-find.png");
    }

    @Test
    public void theCommentsIconListsTheArticlesCommentsNewestFirst() throws Exception {
        openArticle("Restoring purchases");
        keyed("zpCommentsIcon").performClick();
        waitFor(() -> "kbArticleCommentListScreen".equals(top().getZpScreen().getRUid()) && shown().contains("Sam Rivera"));
        List<String> shown = shown();
        assertTrue(shown.toString(), shown.indexOf("Restore found nothing until I chose the same store account.") < shown.indexOf("Signing out and in again brought my items back."));
        HomeStart.screenshot(home, "kb-comments.png");
    }

    @Test
    public void aTagListsTheArticlesWithIt() throws Exception {
        openArticle("Moving your progress to a new device");
        tapIn("zpTagsChipView", "progress");
        waitFor(() -> "kbArticleListScreen".equals(top().getZpScreen().getRUid()) && shown().contains("Moving your progress to a new device"));
        assertFalse(shown().toString(), shown().contains("Restoring purchases"));
        HomeStart.screenshot(home, "kb-tag.png");
    }

    @Test
    public void theSearchIconOfASectionAnArticleListAndAnArticleOpensTheSearch() throws Exception {
        home = start.signedInHome();
        tap(home.getString(R.string.DeskPortal_Dashboard_helpcenter_title));
        tap("Getting started");
        waitFor(() -> "kbSubCategoryListScreen".equals(top().getZpScreen().getRUid()) && shown().contains("Controls"));
        for (String next : List.of("Controls", "Changing the controls")) {
            String screen = top().getZpScreen().getRUid();
            keyed("zpsearchicon").performClick();
            waitFor(() -> "globalSearch".equals(top().getZpScreen().getRUid()));
            back();
            waitFor(() -> screen.equals(top().getZpScreen().getRUid()));
            tap(next);
        }
        waitFor(() -> "kbArticleDetailScreen".equals(top().getZpScreen().getRUid()) && shown().contains("Changing the controls"));
        keyed("zpsearchicon").performClick();
        waitFor(() -> "globalSearch".equals(top().getZpScreen().getRUid()));
    }
}
