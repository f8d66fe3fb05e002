// Stand-in for the help-desk SDK's community API facade (not in the bundled SDK), written from its callers: each call
// is one of the bundled request classes; reading is public, posting, voting and following need the signed-in user.
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.repositorys.AddTopicCommentRequest;
import com.zoho.desk.asap.api.repositorys.ArticleListRepository;
import com.zoho.desk.asap.api.repositorys.ArticleRepository;
import com.zoho.desk.asap.api.repositorys.AttachmentDeleteRepository;
import com.zoho.desk.asap.api.repositorys.CommunityAddCommentRequest;
import com.zoho.desk.asap.api.repositorys.CommentDeleteTask;
import com.zoho.desk.asap.api.repositorys.CommunityAddTopicTask;
import com.zoho.desk.asap.api.repositorys.CommunityMoveTopicTask;
import com.zoho.desk.asap.api.repositorys.CommunityUpdateTopicTask;
import com.zoho.desk.asap.api.repositorys.CommunityAttachmentUploadRequest;
import com.zoho.desk.asap.api.repositorys.CommunityCategoriesRepository;
import com.zoho.desk.asap.api.repositorys.CommunityCategoryRequest;
import com.zoho.desk.asap.api.repositorys.CommunityDeleteTopicRepository;
import com.zoho.desk.asap.api.repositorys.CommunityFollowRepository;
import com.zoho.desk.asap.api.repositorys.CommunityPreferenceTask;
import com.zoho.desk.asap.api.repositorys.CommunityRepository;
import com.zoho.desk.asap.api.repositorys.CommunityTopicCommentsRepository;
import com.zoho.desk.asap.api.repositorys.CommunityTopicDetailsRequest;
import com.zoho.desk.asap.api.repositorys.CommunityTopicDetailsRequest2;
import com.zoho.desk.asap.api.repositorys.CommunityTopicsFetchTask;
import com.zoho.desk.asap.api.repositorys.CommunityTopicsListRequest;
import com.zoho.desk.asap.api.repositorys.CommunityTopicsRepository;
import com.zoho.desk.asap.api.repositorys.CommunityVoteTopicTask;
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.DownloadAttachmentRequest;
import com.zoho.desk.asap.api.repositorys.DownloadThreadAttachmentRequest;
import com.zoho.desk.asap.api.repositorys.UpdateTopicCommentRequest;
import com.zoho.desk.asap.api.repositorys.UpdateTopicCommentWithParentRequest;
import com.zoho.desk.asap.api.repositorys.UserRepository;
import com.zoho.desk.asap.api.repositorys.UsersListRequest;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.util.APIProviderUtil;
import com.zoho.desk.asap.api.util.ApiCallback;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.io.File;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class ZDPortalCommunityAPI {

    private static CommunityRepository repository() {
        return ZohoDeskAPIImpl.getInstance().communityAPIRepository;
    }

    /** params with one more entry (a null params map is none). */
    private static HashMap<String, String> with(HashMap<String, String> params, String key, String value) {
        HashMap<String, String> all = repository().checkAndAddParams(new HashMap<>(), params);
        all.put(key, value);
        return all;
    }

    /** The root categories, each with its sub-categories (child). */
    public static void getCommunityCategories(ZDPortalCallback.CommunityCategoriesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAPI(new CommunityCategoriesRepository(repository(), params, callback, callback));
    }

    public static void getCommunityCategory(ZDPortalCallback.CommunityCategoryCallback callback, String categoryId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAPI(new CommunityCategoryRequest(repository(), params, callback, categoryId, callback));
    }

    public static void getCommunityPreference(ZDPortalCallback.CommunityPreferenceCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAPI(new CommunityPreferenceTask(repository(), params, callback, callback));
    }

    /** params: from, limit, categoryId (its sub-categories too), sortBy, isDescending, type, tagName, isSticky. */
    public static void getTopics(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAPI(new CommunityTopicsRepository(repository(), params, callback, callback));
    }

    /** Topics no one has commented on yet. */
    public static void getUnrepliedTopics(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().sendAPI(new CommunityTopicsRepository(repository(), with(params, "noReplies", "true"), callback, callback));
        }
    }

    public static void getTopicsByUser(ZDPortalCallback.CommunityTopicsCallback callback, String userId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().sendAPI(new CommunityTopicsRepository(repository(), with(params, "userId", userId), callback, callback));
        }
    }

    /** Topics whose subject holds params' searchStr. */
    public static void searchTopics(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAPI(new CommunityTopicsRepository(repository(), params, callback, callback));
    }

    /** The topics with the most comments. */
    public static void getMostDiscussedTopics(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAPI(new CommunityTopicsListRequest(repository(), params, callback, callback));
    }

    /** The signed-in user's drafts. */
    public static void getTopicDraftsList(ZDPortalCallback.CommunityTopicsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().sendAuthenticatedAPI(new CommunityTopicsFetchTask(repository(), with(params, "isDraft", "true"), callback, callback));
        }
    }

    public static void getTopicDetails(ZDPortalCallback.CommunityTopicDetailsCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAPI(new CommunityTopicDetailsRequest(repository(), params, callback, topicId, callback));
    }

    /** params: permalink. */
    public static void getTopicByPermaLink(ZDPortalCallback.CommunityTopicDetailsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAPI(new CommunityTopicDetailsRequest2(repository(), params, callback, callback));
    }

    /** The topic's comments, oldest first, each with its replies. */
    public static void getTopicComments(ZDPortalCallback.CommunityTopicCommentsCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAPI(new CommunityTopicCommentsRepository(repository(), params, callback, topicId, callback));
    }

    /** topicData: subject, content, categoryId, type, isDraft, tag, attachmentIds. */
    public static void addTopic(ZDPortalCallback.CommunityAddTopicCallback callback, HashMap<String, Object> topicData, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().sendAuthenticatedAPI(new CommunityAddTopicTask(repository(), params, callback, APIProviderUtil.convertToJson(topicData), callback));
        }
    }

    public static void deleteTopic(ZDPortalCallback.CommunityDeleteTopicCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAuthenticatedAPI(new CommunityDeleteTopicRepository(repository(), params, callback, topicId, callback));
    }

    public static void voteTopic(ZDPortalCallback.CommunityVoteTopicCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAuthenticatedAPI(new CommunityVoteTopicTask(repository(), params, callback, topicId, callback));
    }

    public static void followTopic(ZDPortalCallback.CommunityFollowCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAuthenticatedAPI(new CommunityFollowRepository(repository(), params, callback, false, topicId, callback));
    }

    public static void unFollowTopic(ZDPortalCallback.CommunityFollowCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAuthenticatedAPI(new CommunityFollowRepository(repository(), params, callback, true, topicId, callback));
    }

    /** Follows a category (unfollow: stops following it), as the signed-in user. */
    public static void followCategory(ZDPortalCallback.CommunityFollowCallback followCallback, String categoryId, boolean unfollow, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAuthenticatedAPI(repository().new ApiRequest(params, followCallback) {
            @Override
            public void run() {
                super.run();
                if (exception != null) return;
                (unfollow ? DeskBaseAPIRepository.networkInterface.unfollowCategory(categoryId, params, authHeader)
                        : DeskBaseAPIRepository.networkInterface.followCategory(categoryId, params, authHeader)).enqueue(new ApiCallback<ResponseBody>() {
                    @Override public void onSuccess(ResponseBody body) { followCallback.onFollowSuccess(); }
                    @Override public void onError(ZDPortalException e) { callback.onException(e); }
                });
            }
        });
    }

    /** The users following a category (params: from, limit). */
    public static void getCategoryFollowers(ZDPortalCallback.UsersCallback usersCallback, String categoryId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAPI(repository().new ApiRequest(params, usersCallback) {
            @Override
            public void run() {
                super.run();
                if (exception != null) return;
                DeskBaseAPIRepository.networkInterface.getCategoryFollowers(categoryId, params, authHeader).enqueue(new ApiCallback<ASAPUsersList>() {
                    @Override public void onSuccess(ASAPUsersList users) { usersCallback.onUsersDownloaded(users); }
                    @Override public void onError(ZDPortalException e) { callback.onException(e); }
                });
            }
        });
    }

    /** commentData: content, attachmentIds. */
    public static void addTopicComment(ZDPortalCallback.CommunityAddCommentCallback callback, HashMap<String, Object> commentData, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().sendAuthenticatedAPI(new CommunityAddCommentRequest(repository(), params, callback, APIProviderUtil.convertToJson(commentData), topicId, callback));
        }
    }

    /** A reply to the comment commentId. */
    public static void addTopicCommentReply(ZDPortalCallback.CommunityAddCommentCallback callback, HashMap<String, Object> replyData, String topicId, String commentId,
                                            HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().sendAuthenticatedAPI(new AddTopicCommentRequest(repository(), params, callback, APIProviderUtil.convertToJson(replyData), topicId, commentId, callback));
        }
    }

    public static void editTopicComment(ZDPortalCallback.CommunityUpdateCommentCallback callback, HashMap<String, Object> commentData, String topicId, String commentId,
                                        HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().sendAuthenticatedAPI(new UpdateTopicCommentRequest(repository(), params, callback, APIProviderUtil.convertToJson(commentData), topicId, commentId, callback));
        }
    }

    /** Edits the reply replyId of the comment commentId. */
    public static void editTopicCommentReply(ZDPortalCallback.CommunityUpdateCommentCallback callback, HashMap<String, Object> replyData, String topicId, String commentId,
                                             String replyId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().sendAuthenticatedAPI(new UpdateTopicCommentWithParentRequest(repository(), params, callback, APIProviderUtil.convertToJson(replyData),
                    topicId, replyId, commentId, callback));
        }
    }

    public static void uploadAttachment(ZDPortalCallback.UploadAttachmentCallback callback, File file, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().checkFileExistanceAndThrowError(callback, file);
            if (file != null && file.exists()) {
                repository().sendAuthenticatedAPI(new CommunityAttachmentUploadRequest(repository(), params, callback, file, callback));
            }
        }
    }

    public static void deleteAttachment(ZDPortalCallback.AttachmentDeleteCallback callback, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAuthenticatedAPI(new AttachmentDeleteRepository(repository(), params, callback, attachmentId, callback));
    }

    /** Users who posted the topic or commented on it. */
    public static void getTopicParticipants(ZDPortalCallback.UsersCallback callback, String topicId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            UserRepository users = ZohoDeskAPIImpl.getInstance().usersAPIRepository;
            users.sendAPI(new UsersListRequest(users, with(params, "topicId", topicId), callback, callback));
        }
    }

    /** Users with the most topics and comments (params: categoryId, limit). */
    public static void getTopContributors(ZDPortalCallback.UsersCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            UserRepository users = ZohoDeskAPIImpl.getInstance().usersAPIRepository;
            users.sendAPI(new UsersListRequest(users, with(params, "sortBy", "contributions"), callback, callback));
        }
    }

    public static void downloadTopicAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String topicId, String attachmentId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAPI(new DownloadAttachmentRequest(repository(), params, callback, topicId, attachmentId, callback));
    }

    public static void downloadTopicCommentAttachment(ZDPortalCallback.DownloadAttachmentCallback callback, String topicId, String commentId, String attachmentId,
                                                      HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().sendAPI(new DownloadThreadAttachmentRequest(repository(), params, callback, topicId, commentId, attachmentId, callback));
        }
    }

    /** Knowledge base articles whose title shares a word with the topic's subject (params: limit, locale). */
    public static void getRelatedArticlesWithTopic(String topicId, ZDPortalCallback.ArticlesCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ArticleRepository articles = ZohoDeskAPIImpl.getInstance().articleAPIRepository;
            articles.sendAPI(new ArticleListRepository(articles, with(params, "relatedToTopic", topicId), callback, callback));
        }
    }
    /** topicData: the changed fields (subject, content, categoryId, type, isDraft, tag, attachmentIds). */
    public static void updateTopic(ZDPortalCallback.CommunityUpdateTopicCallback callback, String topicId, HashMap<String, Object> topicData, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            repository().sendAuthenticatedAPI(new CommunityUpdateTopicTask(repository(), params, callback, topicId, APIProviderUtil.convertToJson(topicData), callback));
        }
    }

    public static void moveTopic(ZDPortalCallback.CommunityMoveTopicCallback callback, String topicId, String categoryId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAuthenticatedAPI(new CommunityMoveTopicTask(repository(), params, callback, categoryId, topicId, callback));
    }

    /** A comment of the topic, or (replyId) a reply of that comment. */
    public static void deleteTopicComment(ZDPortalCallback.CommentDeleteCallback callback, String topicId, String commentId, String replyId, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) repository().sendAuthenticatedAPI(new CommentDeleteTask(repository(), params, callback, callback, replyId, topicId, commentId));
    }
}
