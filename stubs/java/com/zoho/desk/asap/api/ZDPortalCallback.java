// Stand-in for the help-desk SDK's callback interfaces (not in the bundled SDK), written from their callers.
package com.zoho.desk.asap.api;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.response.*;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ZDPortalCallback {

    void onException(ZDPortalException exception);

    interface SetUserCallback extends ZDPortalCallback {
        void onUserSetSuccess();
    }

    interface CreateTicketCallback extends ZDPortalCallback {
        void onTicketCreated(Ticket ticket);
    }

    interface CreateGuestTicketCallback extends ZDPortalCallback {
        void onGuestTicketCreated(Ticket ticket);
    }

    interface TicketCommentCallback extends ZDPortalCallback {
        void onTicketComment(TicketComment ticketComment);
    }

    interface UploadAttachmentCallback extends ZDPortalCallback {
        void onAttachmentUploaded(ASAPAttachmentUploadResponse response);

        void attachProgress(float progress);
    }

    interface DownloadAttachmentCallback extends ZDPortalCallback {
        void onAttachmentDownloaded(InputStream inputStream);
    }

    interface AttachmentDeleteCallback extends ZDPortalCallback {
        void onAttachmentDeleted();
    }

    interface AttachmentsCallback extends ZDPortalCallback {
        void onAttachmentsDownloaded(ASAPAttachmentsList attachmentsList);
    }

    interface TicketsCallback extends ZDPortalCallback {
        void onTicketsListDownloaded(TicketsList ticketsList);
    }

    interface TicketDetailsCallback extends ZDPortalCallback {
        void onTicketDetailsCallback(Ticket ticket);
    }

    interface TicketsCountCallback extends ZDPortalCallback {
        void onTicketsCountDownloaded(JSONObject ticketsCount);
    }

    interface TicketFieldsCallback extends ZDPortalCallback {
        void onTicketFieldsDownloaded(TicketFieldsList ticketFieldsList);
    }

    interface TicketFormCallback extends ZDPortalCallback {
        void onTicketFormDownloaded(TicketForm ticketForm);
    }

    interface TicketResolutionCallback extends ZDPortalCallback {
        void onResolutionDownloaded(TicketResolution ticketResolution);
    }

    interface TicketConversationCallback extends ZDPortalCallback {
        void onConversationDownloaded(TicketConversation ticketConversation);
    }

    interface ThreadsCallback extends ZDPortalCallback {
        void onThreadsDownloaded(TicketThreads ticketThreads);
    }

    interface ThreadDetailsCallback extends ZDPortalCallback {
        void onThreadDetailsCallback(TicketThread ticketThread);
    }

    interface LayoutRulesCallback extends ZDPortalCallback {
        void onLayoutRulesDownloaded(LayoutRulesList layoutRulesList);
    }

    interface ValidationRulesCallback extends ZDPortalCallback {
        void onValidationRulesDownloaded(ValidationRulesList validationRulesList);
    }

    interface TemplatesListCallback extends ZDPortalCallback {
        void onTemplatesListDownloaded(ArrayList templatesList);
    }

    interface TemplatesDetailsCallback extends ZDPortalCallback {
        void onTemplateDetailsDownloaded(HashMap<String, Object> templateDetails);
    }

    interface LayoutsCallback extends ZDPortalCallback {
        void onLayoutsDownloaded(Layouts layouts);
    }

    interface DepartmensCallback extends ZDPortalCallback {
        void onDepartmentsDownloaded(DepartmentsList departmentsList);
    }

    interface ProductsCallback extends ZDPortalCallback {
        void onProductsDownloaded(ProductsList productsList);
    }

    interface AccountsCallback extends ZDPortalCallback {
        void onAccountsDownloaded(ASAPAccounts accounts);
    }

    interface GlobalSearchCallback extends ZDPortalCallback {
        void onSearchCompleted(JsonObject result);
    }

    interface ZDPortalTokenCallback extends ZDPortalCallback {
        void onTokenSuccess(String token);
    }

    interface ASAPSyncCallback extends ZDPortalCallback {
        void onASAPSyncSuccess();

        void serverHitNeeded();
    }

    interface HCPrefCallback extends ZDPortalCallback {
        void onHCPrefDownloaded(HCPreferences preferences);
    }

    interface UserDetailsCallback extends ZDPortalCallback {
        void onUserDetailsSuccess(DeskUserProfile userProfile);
    }

    interface PushRegisterCallback extends ZDPortalCallback {
        void onPushRegistered();
    }

    interface InstallationIdCallback extends ZDPortalCallback {
        void onInstallationIdDownloaded(HashMap installationId);
    }

    interface ASAPContactCallback extends ZDPortalCallback {
        void onContactDownloaded(ASAPContact contact);
    }

    interface ASAPContactsCallback extends ZDPortalCallback {
        void onContactsDownloaded(ASAPContacts contacts);
    }

    interface ArticlesCallback extends ZDPortalCallback {
        void onArticlesDownloaded(KBArticlesList articlesList);
    }

    interface ArticleDetailsCallback extends ZDPortalCallback {
        void onArticleDetailsDownloaded(KBArticle article);
    }

    interface ArticleCommentsCallback extends ZDPortalCallback {
        void onCommentsDownloaded(ArticleCommentsList commentsList);
    }

    interface ArticleFeedbackCallback extends ZDPortalCallback {
        void onFeedbackPosted();
    }

    interface ArticleUpdateVoteCallback extends ZDPortalCallback {
        void onArticleUpdated();
    }

    interface KBCategoriesCallback extends ZDPortalCallback {
        void onKBCategoriesDownloaded(KBCategoriesList categoriesList);
    }

    interface KBCategoryCallback extends ZDPortalCallback {
        void onKBCategoryDownloaded(KBCategory category);
    }

    interface KBPrevNextArticlesCallback extends ZDPortalCallback {
        void onArticlesDownloaded(KBPrevNextArticlesList articlesList);
    }

    interface CommunityTopicsCallback extends ZDPortalCallback {
        void onCommunityTopicsDownloaded(DeskTopicsList topicsList);
    }

    interface CommunityTopicDetailsCallback extends ZDPortalCallback {
        void onCommunityTopicDetailsDownloaded(CommunityTopic topic);
    }

    interface CommunityTopicCommentsCallback extends ZDPortalCallback {
        void onCommunityTopicCommentsDownloaded(List<CommunityTopicComment> topicComments);
    }

    interface CommunityAddTopicCallback extends ZDPortalCallback {
        void onTopicAdded(CommunityTopic topic);
    }

    interface CommunityUpdateTopicCallback extends ZDPortalCallback {
        void onTopicUpdated(CommunityTopic topic);
    }

    interface CommunityDeleteTopicCallback extends ZDPortalCallback {
        void onTopicDeleted();
    }

    interface CommunityMoveTopicCallback extends ZDPortalCallback {
        void onTopicMoved();
    }

    interface CommunityVoteTopicCallback extends ZDPortalCallback {
        void onTopicVoted();
    }

    interface CommunityFollowCallback extends ZDPortalCallback {
        void onFollowSuccess();
    }

    interface CommunityAddCommentCallback extends ZDPortalCallback {
        void onTopicCommentAdded(CommunityTopicComment comment);
    }

    interface CommunityUpdateCommentCallback extends ZDPortalCallback {
        void onTopicCommentUpdated(CommunityTopicComment comment);
    }

    interface CommentDeleteCallback extends ZDPortalCallback {
        void onCommentDeleted();
    }

    interface CommunityCategoriesCallback extends ZDPortalCallback {
        void onCommunityCategoriesDownloaded(CommunityCategoriesList categoriesList);
    }

    interface CommunityCategoryCallback extends ZDPortalCallback {
        void onCommunityCategoryDownloaded(CommunityCategory category);
    }

    interface CommunityPreferenceCallback extends ZDPortalCallback {
        void onCommunityPreferenceDownloaded(CommunityPreference preference);
    }

    interface CommunityUserCallback extends ZDPortalCallback {
        void onUserDownloaded(ASAPCommunityUser user);
    }

    interface UsersCallback extends ZDPortalCallback {
        void onUsersDownloaded(ASAPUsersList usersList);
    }

    interface UserStatisticsCallback extends ZDPortalCallback {
        void onUserStatisticsDownloaded(ASAPUserStatistics statistics);
    }

    interface GameAchievementCallback extends ZDPortalCallback {
        void onGameAchievementDownloaded(ASAPGameAchievement achievement);
    }

    interface BadgesCallback extends ZDPortalCallback {
        void onBadgesDownloaded(ASAPBadges badges);
    }

    interface ScoreBoardCallback extends ZDPortalCallback {
        void onScoreBoardDownloaded(ASAPScoreBoards scoreBoards);
    }
}
