// Stand-in for the help-desk SDK's core (not in the bundled SDK), written from its callers: portal domain,
// init state, the repositories the facades use and the signed-in user's OAuth token.
package com.zoho.desk.asap.api.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zoho.accounts.clientframework.IAMToken;
import com.zoho.accounts.clientframework.IAMTokenCallback;
import com.zoho.desk.asap.api.ZDPortalAPI;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.response.HCPreferences;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.repositorys.ArticleRepository;
import com.zoho.desk.asap.api.repositorys.CommunityRepository;
import com.zoho.desk.asap.api.repositorys.ContactsAPIRepository;
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.KnowledgeBaseRepository;
import com.zoho.desk.asap.api.repositorys.TicketRepository;
import com.zoho.desk.asap.api.repositorys.UserRepository;

import android.content.Intent;

import com.zoho.desk.asap.asap_tickets.ZDPortalSubmitTicket;
import com.zoho.desk.asap.common.utils.DeskCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

public class ZohoDeskAPIImpl {

    private static ZohoDeskAPIImpl instance;

    private static ZohoDeskPortalSDK.DataCenter dataCenter = ZohoDeskPortalSDK.DataCenter.EU;

    private final Context context;

    private final ZohoDeskPrefUtil prefUtil;

    private boolean initDone;

    public UserRepository usersAPIRepository;

    public ContactsAPIRepository contactsAPIRepository;

    public TicketRepository ticketsAPIRepository;

    public KnowledgeBaseRepository kbAPIRepository;

    public ArticleRepository articleAPIRepository;

    public CommunityRepository communityAPIRepository;

    private ZohoDeskAPIImpl(Context context) {
        this.context = context.getApplicationContext();
        prefUtil = ZohoDeskPrefUtil.getInstance(this.context);
    }

    public static synchronized ZohoDeskAPIImpl getInstance(Context context) {
        if (instance == null) instance = new ZohoDeskAPIImpl(context);
        return instance;
    }

    public static ZohoDeskAPIImpl getInstance() {
        return instance;
    }

    /** The portal of the data center given to initDesk; the setting helpdesk.portal.url points it elsewhere. */
    public static String getDomain() {
        return System.getProperty("helpdesk.portal.url", "https://desk." + dataCenter.name().toLowerCase() + ".example.com/");
    }

    /** The portal domain the config call named, else getDomain(). */
    public static String getDomainFromResponse(Context context) {
        String domain = ZohoDeskPrefUtil.getInstance(context).getDomain();
        return domain != null ? domain : getDomain();
    }

    public static File getNetworkCacheDir() {
        return instance == null ? null : new File(instance.context.getCacheDir(), "zdportal_http");
    }

    public static String getRefererHeader() {
        return instance == null ? "" : instance.context.getPackageName();
    }

    public static boolean checkInit() {
        if (instance != null && instance.initDone) return true;
        ZohoDeskPortalSDK.Logger.checkAndLogMessage("Zoho Desk Portal SDK is not yet initDesk.");
        return false;
    }

    public void initDesk(long orgId, String appId, ZohoDeskPortalSDK.DataCenter center) {
        dataCenter = center;
        usersAPIRepository = UserRepository.getInstance(context);
        contactsAPIRepository = new ContactsAPIRepository(context);
        ticketsAPIRepository = TicketRepository.getInstance(context);
        kbAPIRepository = KnowledgeBaseRepository.getInstance(context);
        articleAPIRepository = ArticleRepository.getInstance2(context);
        communityAPIRepository = CommunityRepository.getInstance(context);
        DeskBaseAPIRepository.getInstance(context).checkAndInit(orgId, appId);
        initDone = true;
    }

    public boolean isIAMLoggedIn() {
        return prefUtil.getToken() != null;
    }

    /** Hands the signed-in user's token to the waiting request (only called while a token is stored). */
    public void startOAuthToken(IAMTokenCallback callback) {
        callback.onTokenFetchComplete(new IAMToken(prefUtil.getToken()));
    }

    /** Sign-in here is by JWT (loginWithJWTToken), which opens no browser: a redirect back only closes the activity. */
    public void handleIAMRedirection(Activity activity) {
        activity.finish();
    }

    /** Fetches the help centre's preferences and stores them (the home screen's cards follow them). */
    public void checkAndSyncASAPConfig(final ZDPortalCallback.ASAPSyncCallback callback) {
        ZDPortalAPI.getHelpCenterPreferences(new ZDPortalCallback.HCPrefCallback() {
            @Override
            public void onHCPrefDownloaded(HCPreferences preferences) {
                prefUtil.saveHCPreferences(new Gson().toJsonTree(preferences.getPreferences()).getAsJsonObject());
                for (ContextContract contract : initDataContracts) contract.invoke(context);
                callback.onASAPSyncSuccess();
            }

            @Override
            public void onException(ZDPortalException exception) {
                callback.onException(exception);
            }
        }, new HashMap<>());
    }

    /** Told with the app context when a user's data is cleared (sign-out) or a user signs in. */
    public interface ContextContract {
        void invoke(Context context);
    }

    private final List<ContextContract> clearDataContracts = new ArrayList<>();

    private final List<ContextContract> authenticationContracts = new ArrayList<>();

    public void registerClearDataContract(ContextContract contract) {
        clearDataContracts.add(contract);
    }

    public void registerAuthenticationContract(ContextContract contract) {
        authenticationContracts.add(contract);
    }

    private final List<ContextContract> initDataContracts = new ArrayList<>();

    /** Told with the app context each time the help centre's data is synced (checkAndSyncASAPConfig). */
    public void registerInitDataContract(ContextContract contract) {
        initDataContracts.add(contract);
    }

    /** The signed-in user's token holds the scopes the chat needs once the user is signed in here. */
    public boolean isLoggedInAfterScopeEnhanced() {
        return isIAMLoggedIn();
    }

    public void getToken(ZDPortalCallback.ZDPortalTokenCallback callback) {
        if (prefUtil.getToken() != null) callback.onTokenSuccess(prefUtil.getToken());
        else callback.onException(new ZDPortalException(403, "Un Authenticated"));
    }

    private void openPortal(Activity activity, String module, Intent extras) {
        Intent intent = new Intent(extras).setClassName(activity, "com.zoho.desk.asap.common.activities.ZDPBaseActivity");
        activity.startActivity(intent.putExtra("onLangChanged", module));
    }

    /**
     * Opens a knowledge-base article (from a chat) by its permalink. The chat hands the article's url: its permalink is the
     * last segment of an "/articles/" path (as AsapHookImpl.getArticleDetails reads it).
     */
    public void showKbDetails(Activity activity, String permaLink) {
        Uri url = Uri.parse(permaLink);
        String link = url.getPath() != null && url.getPath().contains("/articles/") ? url.getLastPathSegment() : permaLink;
        openPortal(activity, "Solutions", new Intent().putExtra("kbPermaLink", link));
    }

    /** Opens the portal's live chat (from the bot chat). */
    public void showSaleIqChat(Activity activity) {
        if (DeskCommonUtil.getInstance().getChatInterface() != null) DeskCommonUtil.getInstance().getChatInterface().startChat(activity);
    }

    /** Opens the ticket form (from a chat) with its subject and description; the created ticket goes to the callback. */
    public void showSubmitTicket(Activity activity, String subject, String description, ZDPortalCallback.CreateTicketCallback callback) {
        ZDPortalSubmitTicket.setCreateTicketCallback(callback);
        openPortal(activity, "submitTicket", new Intent().putExtra("subject", subject).putExtra("description", description));
    }

    public void removeUser() {
        for (ContextContract contract : clearDataContracts) contract.invoke(context);
        prefUtil.removeUser();
    }

    /**
     * Exchanges the JWT for an OAuth token on the portal, then registers the user's profile
     * (DeskBaseAPIRepository.getProfileInfo); a refused JWT reaches the callback as the portal's error.
     */
    public void loginWithJWTToken(String jwtToken, ZDPortalCallback.SetUserCallback callback) {
        DeskBaseAPIRepository repository = DeskBaseAPIRepository.getInstance(context);
        repository.sendGuestAPI(new JWTTokenRequest(repository, jwtToken, callback));
    }

    private static class JWTTokenRequest extends DeskBaseAPIRepository.ApiRequest {

        private final DeskBaseAPIRepository repository;

        private final String jwtToken;

        private final ZDPortalCallback.SetUserCallback setUserCallback;

        JWTTokenRequest(DeskBaseAPIRepository repository, String jwtToken, ZDPortalCallback.SetUserCallback callback) {
            repository.super(null, callback);
            this.repository = repository;
            this.jwtToken = jwtToken;
            this.setUserCallback = callback;
        }

        @Override
        public void run() {
            super.run();
            if (exception != null) return;
            DeskBaseAPIRepository.networkInterface.exchangeJWTToken(jwtToken, params).enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) {
                    if (!data.has("access_token")) {
                        setUserCallback.onException(new ZDPortalException(104, "No data"));
                        return;
                    }
                    repository.prefUtil.setToken(data.get("access_token").getAsString());
                    for (ContextContract contract : getInstance().authenticationContracts) contract.invoke(getInstance().context);
                    repository.getProfileInfo(setUserCallback);
                }

                @Override
                public void onFailure(ZDPortalException e) {
                    setUserCallback.onException(e);
                }
            });
        }
    }
}
