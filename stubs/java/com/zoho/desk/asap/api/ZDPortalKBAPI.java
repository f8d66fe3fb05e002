// Stand-in for the help-desk SDK's knowledge base API facade (not in the bundled SDK), written from its callers:
// each call is one of the bundled request classes; the knowledge base is public, so a user's token goes along when signed in.
package com.zoho.desk.asap.api;

import android.text.TextUtils;

import com.zoho.desk.asap.api.repositorys.ArticleCommentsRequest;
import com.zoho.desk.asap.api.repositorys.ArticleDetailsRepository;
import com.zoho.desk.asap.api.repositorys.ArticleFeedbackTask;
import com.zoho.desk.asap.api.repositorys.ArticleListRepository;
import com.zoho.desk.asap.api.repositorys.ArticleRepository;
import com.zoho.desk.asap.api.repositorys.ArticleUpdateVoteTask;
import com.zoho.desk.asap.api.repositorys.AttachmentDownloadRequest;
import com.zoho.desk.asap.api.repositorys.ArticlesSearchRepository;
import com.zoho.desk.asap.api.repositorys.CommunityRepository;
import com.zoho.desk.asap.api.repositorys.KBArticleDetailsRequest;
import com.zoho.desk.asap.api.repositorys.KBArticlesRequest2;
import com.zoho.desk.asap.api.repositorys.KBCategoriesRequest;
import com.zoho.desk.asap.api.repositorys.KBCategoriesRequest2;
import com.zoho.desk.asap.api.repositorys.KBCategoryDetailsRequest;
import com.zoho.desk.asap.api.repositorys.KBPrevNextArticlesRequest;
import com.zoho.desk.asap.api.repositorys.KnowledgeBaseRepository;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.util.HashMap;

public class ZDPortalKBAPI {

    /** params: from, limit, locale, sortBy, categoryId, includeChildCategoryArticles. */
    public static void getArticlesList(ZDPortalCallback.ArticlesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            KnowledgeBaseRepository repository = ZohoDeskAPIImpl.getInstance().kbAPIRepository;
            repository.sendAPI(new KBArticlesRequest2(repository, params, callback, callback));
        }
    }

    /** The root categories, one page (from, limit, locale). */
    public static void getKBCategories(ZDPortalCallback.KBCategoriesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ArticleRepository repository = ZohoDeskAPIImpl.getInstance().articleAPIRepository;
            repository.sendAPI(new KBCategoriesRequest(repository, params, callback, callback));
        }
    }

    /** A category with its sections (child) as a tree; with no id, a category whose children are the root categories. */
    public static void getKBCategoriesTree(ZDPortalCallback.KBCategoryCallback callback, String categoryId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            KnowledgeBaseRepository repository = ZohoDeskAPIImpl.getInstance().kbAPIRepository;
            repository.sendAPI(TextUtils.isEmpty(categoryId) ? new KBCategoriesRequest2(repository, params, callback, callback)
                    : new KBCategoryDetailsRequest(repository, params, callback, callback, categoryId));
        }
    }

    public static void getArticleDetails(ZDPortalCallback.ArticleDetailsCallback callback, String articleId, String locale, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ArticleRepository repository = ZohoDeskAPIImpl.getInstance().articleAPIRepository;
            repository.sendAPI(new ArticleDetailsRepository(repository, params, callback, articleId, locale, callback));
        }
    }

    /** The articles before and after an article in its category (params: locale). */
    public static void getPrevNextArticles(ZDPortalCallback.KBPrevNextArticlesCallback callback, String articleId, String categoryId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            KnowledgeBaseRepository repository = ZohoDeskAPIImpl.getInstance().kbAPIRepository;
            repository.sendAPI(new KBPrevNextArticlesRequest(repository, params, callback, articleId, categoryId, callback));
        }
    }

    /** params: permalink (the last segment of the article's link). */
    public static void getArticleDetailsWithPermalink(ZDPortalCallback.ArticleDetailsCallback callback, HashMap<String, Object> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ArticleRepository repository = ZohoDeskAPIImpl.getInstance().articleAPIRepository;
            repository.sendAPI(new KBArticleDetailsRequest(repository, params, callback, callback));
        }
    }

    /** Articles whose title holds searchStr; a category id narrows the search to that category and its sections. */
    public static void searchArticles(ZDPortalCallback.ArticlesCallback callback, String searchStr, String categoryId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            CommunityRepository repository = ZohoDeskAPIImpl.getInstance().communityAPIRepository;
            HashMap<String, String> searchParams = repository.checkAndAddParams(new HashMap<>(), params);
            searchParams.put("searchStr", searchStr);
            repository.sendAPI(new ArticlesSearchRepository(repository, searchParams, callback, categoryId, callback));
        }
    }

    /** Up to limit articles of the article's category, other than the article itself. */
    public static void getRelatedArticles(String articleId, String locale, ZDPortalCallback.ArticlesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ArticleRepository repository = ZohoDeskAPIImpl.getInstance().articleAPIRepository;
            HashMap<String, String> relatedParams = repository.checkAndAddParams(new HashMap<>(), params);
            relatedParams.put("relatedTo", articleId);
            relatedParams.put("locale", locale);
            repository.sendAPI(new ArticleListRepository(repository, relatedParams, callback, callback));
        }
    }

    /** A like (isLike) or a dislike of the article. */
    public static void updateArticleVote(ZDPortalCallback.ArticleUpdateVoteCallback callback, String articleId, String locale, boolean isLike, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ArticleRepository repository = ZohoDeskAPIImpl.getInstance().articleAPIRepository;
            HashMap<String, String> voteParams = repository.checkAndAddParams(new HashMap<>(), params);
            voteParams.put("locale", locale);
            repository.sendAPI(new ArticleUpdateVoteTask(repository, voteParams, callback, articleId, isLike ? "like" : "dislike", callback));
        }
    }

    /** feedback: email and feedback, sent for the article in its locale. */
    public static void articleFeedback(ZDPortalCallback.ArticleFeedbackCallback callback, String articleId, String locale,
                                       HashMap<String, String> feedback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ArticleRepository repository = ZohoDeskAPIImpl.getInstance().articleAPIRepository;
            repository.sendAPI(new ArticleFeedbackTask(repository, params, callback, articleId, locale, feedback, callback));
        }
    }

    public static void getArticleComments(ZDPortalCallback.ArticleCommentsCallback callback, String articleId, String locale, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            KnowledgeBaseRepository repository = ZohoDeskAPIImpl.getInstance().kbAPIRepository;
            repository.sendAPI(new ArticleCommentsRequest(repository, params, callback, articleId, locale, callback));
        }
    }

    public static void downloadArticleAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String articleId, String locale, String attachmentId,
                                                 HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ArticleRepository repository = ZohoDeskAPIImpl.getInstance().articleAPIRepository;
            repository.sendAPI(new AttachmentDownloadRequest(repository, params, callback, articleId, locale, attachmentId, callback));
        }
    }
}
