// Stand-in for the help-desk SDK's help-center preferences (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class HCPrefPreferences {

    private boolean isArticleUpdatedTimeVisible;

    private boolean isArticleAuthorInfoVisible;
    // the help centre's visibility settings, kept by ZohoDeskPrefUtil.saveHCPreferences
    private boolean isHelpCenterPublic, isKBVisible, isForumVisible, showSubmitTicketForGuest, isZiaBotEnabled, isZiaGuideEnabled;
    private boolean isAccountTicketsViewable; // users see their accounts' tickets (ZohoDeskPrefUtil.isAccountsTicketsEnabled)
    private java.util.List<ASAPLocale> locales;
    private String showFeedbackFormOnDislike; // hide, show or anonymous (ArticleFeedbackFormOnDislike keys)
    private String kbArticleCSSVersion; // the version of the portal's article style sheet (ZohoDeskPrefUtil.getKbArticleCSSVersion)
    private boolean isTagsVisible; // do articles show their tags (ZohoDeskPrefUtil.isTagsVisible)

    /** Do article screens show when the article was last updated? */
    public boolean isArticleUpdatedTimeVisible() {
        return isArticleUpdatedTimeVisible;
    }

    public boolean isArticleAuthorInfoVisible() {
        return isArticleAuthorInfoVisible;
    }
}
