/*
 * Exercises the SDK's knowledge base calls without signing in: category trees, article lists,
 * article details, search, likes and help-center preferences. Helpers wrap each static API call in
 * a Result and block until its callback fires. The shared into adapter turns an articles-list
 * callback into a plain list of articles. Tests find categories and articles by their position in
 * the portal's answers, so they depend on the order and content the portal serves.
 */
package com.zoho.desk.asap.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.desk.asap.api.response.HCPrefPreferences;
import com.zoho.desk.asap.api.response.HCPreferences;
import com.zoho.desk.asap.api.response.KBArticle;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.response.KBCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The knowledge base calls against the portal stand-in's categories and articles. */
@RunWith(RobolectricTestRunner.class)
public class ZDPortalKBAPITest extends PortalTestBase {

    /**
     * An empty id returns the tree from the top, whose children are the root categories. A
     * category id returns that category with its sections as children.
     */
    private KBCategory tree(String categoryId) throws Exception {
        Result<KBCategory> r = new Result<>();
        ZDPortalKBAPI.getKBCategoriesTree(new ZDPortalCallback.KBCategoryCallback() {
            @Override public void onKBCategoryDownloaded(KBCategory c) { r.ok(c); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, categoryId, new HashMap<>());
        return r.get();
    }

    /**
     * Unwraps the list to its data before handing it to the Result, so callers see only the
     * articles.
     */
    private static ZDPortalCallback.ArticlesCallback into(Result<List<KBArticle>> r) {
        return new ZDPortalCallback.ArticlesCallback() {
            @Override public void onArticlesDownloaded(KBArticlesList list) { r.ok(list.getData()); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        };
    }

    /**
     * Includes child-category articles and sorts by created time with a leading minus for
     * descending order. A root's list therefore also carries its sections' articles, newest first.
     */
    private List<KBArticle> articlesOf(String categoryId) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("includeChildCategoryArticles", "true");
        params.put("sortBy", "-createdTime");
        Result<List<KBArticle>> r = new Result<>();
        ZDPortalKBAPI.getArticlesList(into(r), params);
        return r.get();
    }

    /**
     * Asks for the English version of the article.
     */
    private KBArticle details(String articleId) throws Exception {
        Result<KBArticle> r = new Result<>();
        ZDPortalKBAPI.getArticleDetails(new ZDPortalCallback.ArticleDetailsCallback() {
            @Override public void onArticleDetailsDownloaded(KBArticle a) { r.ok(a); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, articleId, "en", null);
        return r.get();
    }

    /**
     * Passing a null category searches all of them; a category id limits the search to that
     * category. Only the titles are kept, in the portal's order.
     */
    private List<String> titlesFound(String word, String categoryId) throws Exception {
        Result<List<KBArticle>> r = new Result<>();
        ZDPortalKBAPI.searchArticles(into(r), word, categoryId, null);
        List<String> titles = new ArrayList<>();
        for (KBArticle a : r.get()) titles.add(a.getTitle());
        return titles;
    }

    @Test
    public void rootCategoriesWithSectionsListTheirArticlesNewestFirst() throws Exception {
        List<KBCategory> roots = tree("").getChild();
        assertTrue(roots.size() >= 2);
        KBCategory start = roots.get(0);
        assertEquals("Getting started", start.getName());
        // Fetching the tree under a root returns its sections as children.
        KBCategory section = tree(start.getId()).getChild().get(0);
        assertEquals("Controls", section.getName());
        // A section points back to its root through getRootCategoryId.
        assertEquals(start.getId(), section.getRootCategoryId());

        List<KBArticle> articles = articlesOf(start.getId());
        // the section's article comes with its root category's, the newest first
        assertEquals(3, articles.size());
        assertEquals("Changing the controls", articles.get(0).getTitle());
        assertEquals(1, articlesOf(section.getId()).size());
    }

    @Test
    public void detailsCarryTheBodyAndTheCategory() throws Exception {
        // The second article, in newest-first order, of the second root category.
        String id = articlesOf(tree("").getChild().get(1).getId()).get(1).getId();
        KBArticle article = details(id);
        assertEquals("Restoring purchases", article.getTitle());
        assertTrue(article.getAnswer().contains("Restore"));
        assertEquals("Account and purchases", article.getCategory().getName());

        Result<KBArticle> missing = new Result<>();
        ZDPortalKBAPI.getArticleDetails(new ZDPortalCallback.ArticleDetailsCallback() {
            @Override public void onArticleDetailsDownloaded(KBArticle a) { missing.ok(a); }

            @Override public void onException(ZDPortalException e) { missing.fail(e); }
        }, "no-such-article", "en", null);
        // An unknown id comes back through onException with 404, not as a null article.
        assertEquals(404, missing.errorCode());
    }

    @Test
    public void searchFindsByAWordOfTheTitleWithinTheScope() throws Exception {
        // Matching is on a single title word and keeps the portal's order. Both titles containing
        // progress are found.
        assertEquals(List.of("Saving your progress", "Moving your progress to a new device"), titlesFound("progress", null));
        String account = tree("").getChild().get(1).getId();
        // The capitalised word still matches the lowercase title, so case is ignored. The category
        // id narrows the result to the one title in that category.
        assertEquals(List.of("Moving your progress to a new device"), titlesFound("Progress", account));
        // A word in no title gives an empty list, not an error.
        assertTrue(titlesFound("dragons", null).isEmpty());
    }

    @Test
    public void likeIsCountedOnThePortal() throws Exception {
        // The third article of the first root category.
        String id = articlesOf(tree("").getChild().get(0).getId()).get(2).getId();
        // The test compares against the count read here, so the check holds whatever the starting
        // number is.
        int likes = details(id).getLikeCount();
        Result<Boolean> r = new Result<>();
        // Passing true records a like: the count read afterwards is the earlier count plus one,
        // and dislikes stay at 0.
        ZDPortalKBAPI.updateArticleVote(new ZDPortalCallback.ArticleUpdateVoteCallback() {
            @Override public void onArticleUpdated() { r.ok(true); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, id, "en", true, null);
        assertTrue(r.get());
        assertEquals(likes + 1, details(id).getLikeCount());
        assertEquals(0, details(id).getDislikeCount());
    }

    @Test
    public void helpCenterOfThePortalConfigGivesTheArticlePreferences() throws Exception {
        Result<HCPreferences> r = new Result<>();
        // Help-center preferences come from the portal configuration. An empty parameter map is
        // passed.
        ZDPortalAPI.getHelpCenterPreferences(new ZDPortalCallback.HCPrefCallback() {
            @Override public void onHCPrefDownloaded(HCPreferences p) { r.ok(p); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, new HashMap<>());
        HCPrefPreferences preferences = r.get().getPreferences();
        // The two flags are expected to differ, so the test shows each flag being read on its own.
        assertTrue(preferences.isArticleUpdatedTimeVisible());
        assertFalse(preferences.isArticleAuthorInfoVisible());
    }
}
