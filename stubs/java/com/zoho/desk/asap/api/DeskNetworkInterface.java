// Stand-in for the help-desk SDK's portal service (not in the bundled SDK), written from its callers: every
// method as the request classes call it, on <portal domain>portal/api/.
package com.zoho.desk.asap.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.response.*;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.*;

public interface DeskNetworkInterface {

    class Factory {

        /** Results are delivered on the main thread, as Retrofit does on Android. */
        public static DeskNetworkInterface create(Context context) {
            return new Retrofit.Builder()
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .baseUrl(ZohoDeskAPIImpl.getDomain() + "portal/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(ZohoNetworkProvider.getClientBuilder().build())
                    .build()
                    .create(DeskNetworkInterface.class);
        }
    }

    /** Exchanges a user's JWT for the OAuth token that signed-in calls carry -> {"access_token": ...}. */
    @FormUrlEncoded
    @POST("oauth/jwt")
    Call<JsonObject> exchangeJWTToken(@Field("jwt") String jwt, @QueryMap Map<String, String> params);

    @POST("tickets")
    Call<Ticket> createTicket(@Body JsonObject body, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("guestTickets")
    Call<Ticket> createGuestTicket(@Body JsonObject body, @QueryMap Map<String, String> params);

    @GET("tickets")
    Call<TicketsList> getTicketsList(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("tickets/search")
    Call<TicketsList> getFilteredTicketsList(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("tickets/{ticketId}")
    Call<Ticket> getTicketDetails(@Path("ticketId") String ticketId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @PATCH("tickets/{ticketId}")
    Call<Ticket> updateTicket(@Body JsonObject body, @Path("ticketId") String ticketId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("tickets/count")
    Call<JsonObject> getTicketsCount(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("tickets/{ticketId}/comments")
    Call<TicketComment> sendTicketComment(@Body JsonObject body, @Path("ticketId") String ticketId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization, @Query("includeDetails") boolean includeDetails);

    @PATCH("tickets/{ticketId}/comments/{commentId}")
    Call<TicketComment> updateTicketComment(@Body JsonObject body, @Path("ticketId") String ticketId, @Path("commentId") String commentId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Query("isPublic") boolean isPublic);

    @Multipart
    @POST("uploads")
    Call<ASAPAttachmentUploadResponse> uploadTicketAttachment(@Part MultipartBody.Part file, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("tickets/{ticketId}/attachments")
    Call<ASAPAttachmentsList> getAttachments(@Path("ticketId") String ticketId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("tickets/{ticketId}/departments/{departmentId}/attachments")
    Call<ASAPAttachmentsList> getAttachmentsById(@Path("ticketId") String ticketId, @Path("departmentId") String departmentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @DELETE("uploads/{attachmentId}")
    Call<ResponseBody> deleteAttachment(@Path("attachmentId") String attachmentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @DELETE("attachments/{attachmentId}")
    Call<ResponseBody> deleteAttachmentFromPortal(@Path("attachmentId") String attachmentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    /** A file of a ticket or of a community topic (holderId). */
    @GET("attachments/{holderId}/{attachmentId}/content")
    Call<ResponseBody> downloadAttachment(@Path("holderId") String holderId, @Path("attachmentId") String attachmentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    /** A file of a knowledge base article in a locale. */
    @GET("kbArticles/{articleId}/locale/{locale}/attachments/{attachmentId}/content")
    Call<ResponseBody> downloadAttachment(@Path("articleId") String articleId, @Path("locale") String locale, @Path("attachmentId") String attachmentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    /** A file of a community topic's comment. */
    @GET("communityTopics/{topicId}/comments/{commentId}/attachments/{attachmentId}/content")
    Call<ResponseBody> downloadThreadAttachment(@Path("topicId") String topicId, @Path("commentId") String commentId, @Path("attachmentId") String attachmentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("tickets/{ticketId}/threads/{threadId}/attachments/{attachmentId}/content")
    Call<ResponseBody> downloadTicketAttachment(@Path("ticketId") String ticketId, @Path("threadId") String threadId, @Path("attachmentId") String attachmentId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("tickets/{ticketId}/comments/{commentId}/attachments/{attachmentId}/content")
    Call<ResponseBody> fetchTicketAttachment(@Path("ticketId") String ticketId, @Path("commentId") String commentId, @Path("attachmentId") String attachmentId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("tickets/{ticketId}/threads")
    Call<TicketThreads> getTicketThreads(@Path("ticketId") String ticketId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("tickets/{ticketId}/threads/{threadId}")
    Call<TicketThread> getThreadDetails(@Path("ticketId") String ticketId, @Path("threadId") String threadId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    /** A new reply on the ticket (threadId null), or one sent from the draft threadId. */
    @POST("tickets/{ticketId}/threads")
    Call<TicketThread> submitThread(@Body JsonObject body, @Path("ticketId") String ticketId, @Query("threadId") String threadId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @PATCH("threads/{threadId}")
    Call<TicketThread> updateThread(@Body JsonObject body, @Path("threadId") String threadId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("tickets/{ticketId}/conversations")
    Call<TicketConversation> getTicketConversation(@Path("ticketId") String ticketId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Query("private") boolean isPrivate);

    @GET("tickets/{ticketId}/resolution")
    Call<TicketResolution> getTicketResolution(@Path("ticketId") String ticketId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("ticketFields")
    Call<TicketFieldsList> getTicketFields(@QueryMap Map<String, String> params, @Header("Authorization") String authorization, @Query("ticketId") String ticketId);

    @GET("ticketForm")
    Call<TicketForm> getTicketForm(@QueryMap Map<String, String> params, @Header("Authorization") String authorization, @Query("formId") String formId);

    @GET("layoutRules")
    Call<LayoutRulesList> getLayoutRules(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("validationRules")
    Call<ValidationRulesList> getValidationRules(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("ticketTemplates")
    Call<ArrayList> getTemplatesList(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("ticketTemplates/{templateId}")
    Call<HashMap> getTemplateDetails(@Path("templateId") String templateId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("departments")
    Call<DepartmentsList> fetchDepartments(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("layouts")
    Call<Layouts> fetchLayouts(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("products")
    Call<ProductsList> getProducts(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("accounts")
    Call<ASAPAccounts> fetchAccounts(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("helpCenters/{hcId}/preferences")
    Call<HCPreferences> fetchHcPreferences(@Path("hcId") String hcId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("installationId")
    Call<HashMap> fetchInstallationId(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("pushNotifications")
    Call<ResponseBody> registerPush(@QueryMap Map<String, String> params, @Query("persistent") boolean persistent, @Header("Authorization") String authorization);

    @POST("pushNotifications/persistent")
    Call<ResponseBody> registerPersistentPush(@QueryMap Map<String, String> params, @Query("persistent") boolean persistent, @Header("Authorization") String authorization);

    @GET("search")
    Call<JsonObject> globalSearch(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("myProfile")
    Call<DeskUserProfileWrapper> setUserProfile(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("myProfile")
    Call<DeskUserProfile> fetchUserDetails(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @PATCH("myProfile")
    Call<DeskUserProfile> updateUserProfile(@Body JsonObject body, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("contacts/{contactId}")
    Call<ASAPContact> getContact(@Path("contactId") String contactId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("contacts")
    Call<ASAPContacts> getContacts(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("contacts/byIds")
    Call<ASAPContacts> getContactsList(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("contacts")
    Call<ASAPContact> submitContact(@Body JsonObject body, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("kbArticles")
    Call<KBArticlesList> getArticles(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("kbArticles")
    Call<KBArticlesList> getArticles(@QueryMap Map<String, String> params, @Query("includeChildren") boolean includeChildren, @Header("Authorization") String authorization);

    @GET("kbArticles")
    Call<KBArticlesList> getArticles(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("kbArticles/{articleId}/locale/{language}")
    Call<KBArticle> getArticleDetails(@Path("articleId") String articleId, @Path("language") String language, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("kbArticleByPermalink")
    Call<KBArticle> getArticleDetails(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("kbCategories/{categoryId}/locale/{language}/articles")
    Call<KBArticlesList> getArticlesByCategory(@Path("categoryId") String categoryId, @Path("language") String language, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    /** A null categoryId searches every category. */
    @GET("kbArticles/search")
    Call<KBArticlesList> searchArticles(@Query("categoryId") String categoryId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("kbArticles/{articleId}/locale/{locale}/comments")
    Call<ArticleCommentsList> getArticleComments(@Path("articleId") String articleId, @Path("locale") String locale, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("kbArticles/{articleId}/kbCategories/{categoryId}/prevNext")
    Call<KBPrevNextArticlesList> getPrevNextArticles(@Path("articleId") String articleId, @Path("categoryId") String categoryId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @POST("kbArticles/{articleId}/feedback/{sessionId}")
    Call<ResponseBody> postArticleFeedback(@Path("articleId") String articleId, @Path("sessionId") String sessionId, @Body JsonObject body, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("kbArticles/{articleId}/vote/{vote}")
    Call<ResponseBody> updateArticleVote(@Path("articleId") String articleId, @Path("vote") String vote, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("kbCategories")
    Call<KBCategoriesList> getKBCategories(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("kbRootCategories")
    Call<KBCategory> getKBCategories(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("kbCategories/{categoryId}")
    Call<KBCategory> getKBCategoryDetails(@Path("categoryId") String categoryId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("communityCategories")
    Call<CommunityCategoriesList> getCommunityCategories(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("communityCategory")
    Call<CommunityCategory> getCommunityCategories(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("communityCategoriesByOrg")
    Call<CommunityCategoriesList> getCommunityCategoriesByOrg(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("communityCategories/{categoryId}")
    Call<CommunityCategory> getCommunityCategory(@Path("categoryId") String categoryId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("communityPreferences")
    Call<CommunityPreference> getCommunityPreference(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("communityTopics")
    Call<DeskTopicsList> getCommunityTopics(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("communityTopics")
    Call<DeskTopicsList> getCommunityTopics(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("communityTopicsList")
    Call<DeskTopicsList> getCommunityTopicsList(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("communityTopicsList")
    Call<DeskTopicsList> getCommunityTopicList(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("communityTopics/mine")
    Call<DeskTopicsList> fetchCommunityTopics(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("communityCategories/{categoryId}/topics")
    Call<DeskTopicsList> getTopicsByCategory(@Path("categoryId") String categoryId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("communityTopics/{topicId}")
    Call<CommunityTopic> getCommunityTopicDetails(@Path("topicId") String topicId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("communityTopicByPermalink")
    Call<CommunityTopic> getCommunityTopicDetails(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("communityTopics/{topicId}/comments")
    Call<List<CommunityTopicComment>> getCommunityTopicComments(@Path("topicId") String topicId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("communityTopics")
    Call<CommunityTopic> addTopic(@Body JsonObject body, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @PATCH("communityTopics/{topicId}")
    Call<CommunityTopic> updateTopic(@Path("topicId") String topicId, @Body JsonObject body, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @DELETE("communityTopics/{topicId}")
    Call<ResponseBody> deleteCommunityTopic(@Path("topicId") String topicId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("communityTopics/{topicId}/move")
    Call<ResponseBody> moveTopic(@Path("topicId") String topicId, @Body JsonObject body, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("communityTopics/{topicId}/vote")
    Call<ResponseBody> voteTopic(@Path("topicId") String topicId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("communityTopics/{topicId}/follow")
    Call<ResponseBody> followTopic(@Path("topicId") String topicId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("communityTopics/{topicId}/unfollow")
    Call<ResponseBody> unfollowTopic(@Path("topicId") String topicId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("communityCategories/{categoryId}/follow")
    Call<ResponseBody> followCategory(@Path("categoryId") String categoryId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("communityCategories/{categoryId}/unfollow")
    Call<ResponseBody> unfollowCategory(@Path("categoryId") String categoryId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("communityCategories/{categoryId}/followers")
    Call<ASAPUsersList> getCategoryFollowers(@Path("categoryId") String categoryId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("communityTopics/{topicId}/comments")
    Call<CommunityTopicComment> addTopicComment(@Body JsonObject body, @Path("topicId") String topicId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("communityTopics/{topicId}/comments/{commentId}/replies")
    Call<CommunityTopicComment> addTopicComment(@Body JsonObject body, @Path("topicId") String topicId, @Path("commentId") String commentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @PATCH("communityTopics/{topicId}/comments/{commentId}")
    Call<CommunityTopicComment> updateTopicComment(@Body JsonObject body, @Path("topicId") String topicId, @Path("commentId") String commentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @PATCH("communityTopics/{topicId}/comments/{parentId}/replies/{commentId}")
    Call<CommunityTopicComment> updateTopicCommentWithParent(@Body JsonObject body, @Path("topicId") String topicId, @Path("commentId") String commentId, @Path("parentId") String parentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    /** A comment of a ticket or of a community topic (holderId). */
    @DELETE("comments/{holderId}/{commentId}")
    Call<ResponseBody> deleteComment(@Path("holderId") String holderId, @Path("commentId") String commentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @DELETE("communityTopics/{topicId}/comments/{parentId}/replies/{commentId}")
    Call<ResponseBody> deleteCommentById(@Path("topicId") String topicId, @Path("parentId") String parentId, @Path("commentId") String commentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @Multipart
    @POST("communityUploads")
    Call<ASAPAttachmentUploadResponse> uploadCommunityAttachment(@Part MultipartBody.Part file, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("users")
    Call<ASAPUsersList> getUsers(@QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("departments/{departmentId}/users")
    Call<ASAPUsersList> getUsers(@Path("departmentId") String departmentId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("users")
    Call<ASAPUsersList> getUsers(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("users/search/{searchText}")
    Call<ASAPUsersList> searchUsers(@Path("searchText") String searchText, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("users/{userId}")
    Call<ASAPCommunityUser> getCommunityUser(@Path("userId") String userId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("users/{userId}/statistics")
    Call<ASAPUserStatistics> getUserStatistics(@Path("userId") String userId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("users/{userId}/gameAchievement")
    Call<ASAPGameAchievement> getGameAchievement(@Path("userId") String userId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("users/{userId}/badges")
    Call<ASAPBadges> getBadges(@Path("userId") String userId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @GET("scoreBoards/{scoreBoardId}")
    Call<ASAPScoreBoards> getScoreBoards(@Path("scoreBoardId") String scoreBoardId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("users/{userId}/follow")
    Call<ResponseBody> followUser(@Path("userId") String userId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);

    @POST("users/{userId}/unfollow")
    Call<ResponseBody> unfollowUser(@Path("userId") String userId, @QueryMap Map<String, String> params, @Header("Authorization") String authorization);
}
