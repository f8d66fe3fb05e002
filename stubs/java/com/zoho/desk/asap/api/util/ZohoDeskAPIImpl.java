// Stand-in for the help-desk SDK's core (not in the bundled SDK), written from its callers: portal domain,
// init state, the repositories the facades use and the signed-in user's OAuth token.
package com.zoho.desk.asap.api.util;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.zoho.accounts.clientframework.IAMToken;
import com.zoho.accounts.clientframework.IAMTokenCallback;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.repositorys.ArticleRepository;
import com.zoho.desk.asap.api.repositorys.CommunityRepository;
import com.zoho.desk.asap.api.repositorys.ContactsAPIRepository;
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.KnowledgeBaseRepository;
import com.zoho.desk.asap.api.repositorys.TicketRepository;
import com.zoho.desk.asap.api.repositorys.UserRepository;

import java.io.File;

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

    public void removeUser() {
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
