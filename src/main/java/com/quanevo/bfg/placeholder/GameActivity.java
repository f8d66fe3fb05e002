/*
 * Hosts the game's main screen. onCreate wires up the surface view, the native message processor,
 * billing, video ads, notifications, consent and resource download, and each lifecycle callback is
 * then passed to ActivityObservable so the observers registered in createMainGame follow the
 * activity. Purchase results come in through nativeCheckPurchase and are kept as counters in the
 * activity's private preferences. Unlock state reaches the native side as message 1000 and
 * purchase results as message 6000. Startup order matters: gameActivity, m_Observable and
 * m_GameNativeMsgProcessor must exist before createMainGame, because the billing constructors use
 * getGameActivity() and loadUnlockState pushes messages. The static gameActivity and
 * m_SharedPreferences expose the latest instance to other classes and to the static helpers.
 */
package com.quanevo.bfg.placeholder;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.AppAnalytics.Events.FailedStartEvent;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartDeviceInfoEvent;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartEvent;
import com.quanevo.analytics.AppAnalytics.Events.gdpr.GDPRWindowEvent;
import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryService;
import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryUI;
import com.quanevo.bfg.placeholder.UI.RateAppDialog;
import com.quanevo.bfg.placeholder.billing.ActivityObservable;
import com.quanevo.bfg.placeholder.billing.Billing;
import com.quanevo.bfg.placeholder.billing.BillingAmazon;
import com.quanevo.bfg.placeholder.billing.BillingGoogleNew;
import com.quanevo.bfg.placeholder.downloader.GooglePlayObbDownloaderClient;
import com.quanevo.bfg.placeholder.notifications.NotificationsScheduler;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.bfg.placeholder.videoAds.VideoAdsManager;
import com.quanevo.cc5.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Only one instance is published at a time: onCreate stores itself in the static gameActivity, and
 * a recreated activity replaces the older reference.
 */
public class GameActivity extends FragmentActivity
{
	// RunTime data
	public static boolean m_bIsMoregamesShown;
    /**
     * Set by loadUnlockState, saveUnlockState and nativeCheckPurchase, and cleared by
     * deUnlockGame; nativeCheckPurchase reads it so a second report of the unlock SKU is skipped.
     */
    public boolean m_bIsUnlocked = false;
	
	/**
	 * Created in onCreate before createMainGame registers billing, video ads and notifications on
	 * it; every lifecycle override below forwards to it.
	 */
	protected ActivityObservable m_Observable;
    /**
     * Stays null when the store type is neither GOOGLE_PLAY nor AMAZON_APPSTORE, in which case
     * getBillingService returns null.
     */
    protected Billing m_BillingService;
    public GameView mView;
    /**
     * Created only when permissionIsGranted finds the GOOGLE resource type; onStart, onResume and
     * onStop check it for null first.
     */
    protected GooglePlayObbDownloaderClient mObbDownloader;
    /**
     * Created only for the GOOGLE_PLAY_ASSET_DELIVERY resource type, so
     * getPlayAssetDeliveryService returns null for the other types.
     */
    protected PlayAssetDeliveryService mPlayAssetDeliveryService; // Код для службы GooglePlayAssetDevelopery
    protected VideoAdsManager m_VideoAdsManager;
    protected ViewGroup mLayout;

    /**
     * A separate "activity_pref" file that holds only the first-run flag written by ExiGame, apart
     * from m_SharedPreferences.
     */
    protected SharedPreferences prefs = null;
    private final static String LOG_TAG = "GameActivity";
    public GameNativeMsgProcessor m_GameNativeMsgProcessor;
    //обьект для сохранений данных при смене состояний активити
    public Bundle m_SaveBundle;
    protected static GameActivity gameActivity;
    private static final int REQUEST_READ_WRITE = 200;
    /**
     * Comes from getPreferences, so it is the preferences file private to this activity class; it
     * holds the counters under the keys below and under the SKU names.
     */
    public static SharedPreferences m_SharedPreferences;
    private static final String m_FirstRunID = "firstrun";
    public static final String m_RateCount = "rate_count";
    public static final String m_StartCountID = "startcount";
    public static final String m_PurchaseCount = "purchase_count";
    /**
     * Written as 1 on every onCreate; a nonzero value found at the next start makes onCreate send
     * FailedStartEvent.
     */
    public static final String m_StartFailed = "starfailed";
    public static final String m_MoreGamesUpdated_at = "MoreGamesUpdated_at";
    /**
     * Written only through setIsMoreGamesCacheReady.
     */
    public static final String m_IsMoreGamesCacheReady = "IsMoreGamesCacheReady";

    private FragmentContainerView m_moreGamesFrag;
    private RelativeLayout progressBarLayout;

    Handler commandHandler = new CommandHandler();

    // Static method to get the active activity
    public static com.quanevo.bfg.placeholder.GameActivity getGameActivity(){
        // Returns null until the first onCreate has run.
        return gameActivity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(LOG_TAG, "onCreate");
        // Keeps the restore bundle, which is null on a fresh start.
        m_SaveBundle = savedInstanceState;
        prefs = getSharedPreferences("activity_pref", MODE_PRIVATE);
		// Initialize shared preferences
        m_SharedPreferences = getPreferences(MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        // Assigned before anything below calls getGameActivity(): FailedStartEvent and the billing
        // constructors in createMainGame both take this instance through it.
        gameActivity = this;
        setContentView(R.layout.main_activity);

        progressBarLayout = findViewById(R.id.progressBar);
        // The bar is hidden again as the last step of onCreate, so it covers only the synchronous
        // setup below.
        showProgressBar();
        m_moreGamesFrag = findViewById(R.id.moreGamesFrag);
        mView = findViewById(R.id.glSurfaceView);
        // A marker left from an earlier start means that start never cleared it. Either way it is
        // set to 1 for this start, and apply writes it in the background.
        int startedCounter = m_SharedPreferences.getInt(m_StartFailed, 0);
        //возможно некорректное завершение приложения при первом запуске
        if(startedCounter > 0){
            new FailedStartEvent(getGameActivity()).sendEvent();
        }
        SharedPreferences.Editor fprinterEditor = m_SharedPreferences.edit();
        fprinterEditor.putInt(m_StartFailed, 1);
        fprinterEditor.apply();
        //Activity Runtime data setup
        m_Observable = new ActivityObservable(this);
        // Must exist before setting it on the view and before createMainGame, since
        // loadUnlockState pushes message 1000 to it.
        m_GameNativeMsgProcessor = new GameNativeMsgProcessor();
        // Needed by onRequestPermissionsResult, which forwards every permission result to it.
        mPermissions = new Permission(this);
        mView.SetGameNativeMsgProcessor(m_GameNativeMsgProcessor);
        mLayout = findViewById(R.id.mLayout);
        // Looks up the advertising ID on a worker thread; onPostExecute later reports it to the
        // server.
        GetGAIDTask IDFA = new GetGAIDTask();
        IDFA.execute();
        createMainGame();
        // инициализация загрузки ресурсов (OBB или asset pack)
        permissionIsGranted();
        hideProgressBar();
    }
    //Кнопка с Moregames завершает работу
    public void runGameAfterMoreGamesIsShown() {
        // The flag is static, so a later onObbResourceReady in this process, even in a recreated
        // activity, skips the fragment and only passes the flag to the view.
        m_bIsMoregamesShown = true;
        m_moreGamesFrag.setVisibility(View.GONE);
        mView.setMoreGamesShownFlag();
    }

    // Init features, Billing, IAmazon Device(Billing type), Notifications, Video ADs
    void createMainGame() {
        // The store type decides the billing class; each billing object is also an observer so it
        // receives the activity's lifecycle events.
        StorePlatform.StorePlatformType platformType = StorePlatform.getStorePlatformType();
        if (platformType == StorePlatform.StorePlatformType.GOOGLE_PLAY) {
            // if google platform
            m_BillingService = new BillingGoogleNew(getGameActivity());
            m_Observable.addObserver((BillingGoogleNew)m_BillingService);
        } else if (platformType == StorePlatform.StorePlatformType.AMAZON_APPSTORE) {
            // if amazon platform
            m_BillingService = new BillingAmazon(getGameActivity());
            m_Observable.addObserver((BillingAmazon)m_BillingService);
        }

        m_VideoAdsManager = new VideoAdsManager();
        m_Observable.addObserver(m_VideoAdsManager);
        m_Observable.addObserver(new NotificationsScheduler());//Notification Data
        // Called after all observers are registered so that each of them receives onCreate.
        m_Observable.onCreate();

        // Needs m_GameNativeMsgProcessor, which onCreate creates before calling createMainGame.
        loadUnlockState();

        // The start counter is read, incremented and saved; on a fresh install it goes from 0 to
        // 1, which is the only case that sends the two first-start events below.
        int startedCounter = m_SharedPreferences.getInt(m_StartCountID, 0);
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(m_StartCountID, ++startedCounter);
        editor.apply();

        // Create new instance of ConsentInformation
        RequestConsent();
        if(startedCounter == 1) {
            new FirstStartEvent(getGameActivity()).sendEvent();
            new FirstStartDeviceInfoEvent(getGameActivity()).sendEvent();
        }
    }
    /**
     * Kept so the delayed callback in initializeMobileAdsSdk can read it; both fields are written
     * from the consent callbacks on the UI thread.
     */
    private ConsentInformation consentInformation;
    /**
     * Starts as UNKNOWN, so if ten seconds pass before the consent form callback has run, neither
     * agreed event is sent.
     */
    private int consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;
    /**
     * Requests a consent-info update, shows the form only when the library says it is required,
     * records the resulting status, reports it as GDPR events and starts the ads SDK once ads may
     * be requested.
     */
    private void RequestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // Runs only after the info update succeeds; the library shows the form only
                    // when required and then calls the listener, or calls it straight away when no
                    // form is needed.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                // A form error is logged and reported, but the status below is
                                // still read and acted on.
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w(TAG, String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                    new GDPRWindowEvent("window_GDPR_error", this).sendEvent();
                                }

                                // Stored for the delayed agreed_GDPR event in
                                // initializeMobileAdsSdk.
                                consentStatus = consentInformation.getConsentStatus();
                                Log.d(TAG, "GDPR status: " + consentStatus);
                                // NOT_REQUIRED starts the DMA system with false, OBTAINED with
                                // true plus an EU window event, and REQUIRED only sends the
                                // not-showing event; UNKNOWN matches none of the branches.
                                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                                    App.getApp().initDMASystem(false);

                                } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                    App.getApp().initDMASystem(true);
                                    new GDPRWindowEvent("window_GDPR_EU", this).sendEvent(this);

                                } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                    //send event window_GDPR_not_showing
                                    new GDPRWindowEvent("window_GDPR_not_showing", this).sendEvent();

                                }

                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                    // Second possible call; the AtomicBoolean guard turns it into
                                    // a no-op if the earlier call already ran.
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(TAG, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                    // On this path no form is shown and ads start only through the check after the
                    // request.
                    new GDPRWindowEvent("window_GDPR_error", this).sendEvent();
                }
        );

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            // Uses consent kept from an earlier session, so ads may start before the new update
            // returns.
            initializeMobileAdsSdk();
        }
    }

    /**
     * Guards a one-time start, because initializeMobileAdsSdk can be reached from both
     * RequestConsent and the consent form callback.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    private void initializeMobileAdsSdk() {
        // getAndSet returns the old value, so only the first caller sees false and goes on; every
        // later call returns here.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.

        MobileAds.initialize(this);
        // Inside the one-time block, so the view is told that analytics are ready at most once.
        mView.onAnalyticsReady();
        final GameActivity activity = this;
        // Sleeps 10000 ms on a background thread and then, on the UI thread, sends agreed_GDPR or
        // agreed_GDPR_EU from consentStatus as it stands at that moment.
        Runnable runnable = () -> {
            try {
                Thread.sleep(10000);
                runOnUiThread(() -> {
                    if(consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                        new GDPRWindowEvent("agreed_GDPR", activity).sendEvent();
                    } else if(consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                        new GDPRWindowEvent("agreed_GDPR_EU", activity).sendEvent();
                    }
                });
            } catch (InterruptedException e) {
                // If the sleep is interrupted, no agreed event is sent and only the error is
                // logged.
                Log.e(TAG, "Error sending events agreed_GDPR(EU)");
            }
        };
        // A plain thread not tied to the activity's lifecycle, so it also fires if the activity
        // has been destroyed in the meantime.
        new Thread(runnable).start();
    }

    public void showProgressBar(){
        // Changes a view, so it must run on the UI thread.
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(){
        progressBarLayout.setVisibility(View.GONE);
    }

    public void ShowToast(final String text, final int duration) {
        // Posts to the UI thread, so it can be called from any thread, including native callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getGameActivity(), text, duration).show();
            }
        });
    }

    public Billing getBillingService() {
        return m_BillingService;
    }
    public VideoAdsManager getVideoAdsManager() {
        return m_VideoAdsManager;
    }
    public PlayAssetDeliveryService getPlayAssetDeliveryService(){return mPlayAssetDeliveryService;}
    public void setIsMoreGamesCacheReady(boolean isReady){
        // Writes only when the stored flag differs, so repeated calls with the same value cause no
        // write.
        if( isReady != m_SharedPreferences.getBoolean(m_IsMoreGamesCacheReady, false) ) {
            SharedPreferences.Editor editor = m_SharedPreferences.edit();
            editor.putBoolean(m_IsMoreGamesCacheReady, isReady);
            editor.apply();
        }
    }
    /**
     * For package "a.b" it zeroes the counters "a.b.unlock", "a.b.deluxe" and "a.b.dop", asks
     * billing to consume each SKU and clears the unlock flag, so the next loadUnlockState finds a
     * count of 0.
     */
    public void deUnlockGame(){
        String[] toolSKUsRemoveActions = new String[]{getPackageName() + ".unlock", getPackageName() + ".deluxe", getPackageName() + ".dop"};

        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        for (int i = 0; i < toolSKUsRemoveActions.length; i++) {
            editor.putInt(toolSKUsRemoveActions[i], 0);
        }
        editor.apply();
        for (int i = 0; i < toolSKUsRemoveActions.length; i++) {
            String Sku = toolSKUsRemoveActions[i];
            m_BillingService.consume(Sku);
        }
        m_bIsUnlocked = false;
    }
    public void unlockGame(String sku) {
        // Starts the store purchase flow with an empty second argument.
        m_BillingService.purchase(sku, "");
    }

    /**
     * A null list reports state 11 with an empty SKU. For each SKU a response code of 0 adds one
     * to purchase_count, so two SKUs add 2. The SKU match alone chooses the branch, and the
     * response code only sets the reported state. Example with code 0, list [pkg.unlock, pkg.dop]
     * and not yet unlocked: messages 1000, 6000(state, pkg.unlock) and 6000(state, pkg.dop), the
     * unlock counter goes up by 1 and pkg.unlock is acknowledged.
     */
    public void nativeCheckPurchase(int aResponceCode, String[] aSkuListIn)
    {
        if(aSkuListIn==null) {
            getGameActivity().m_GameNativeMsgProcessor.pushMessage(6000,
                    String.valueOf(11), "");
            return;
        }
        String mainProductPackageName = getPackageName() + ".unlock";
        for (int i = 0; i < aSkuListIn.length; i++) {
            int purchaseCounter = aResponceCode;
            if(aResponceCode == 0){
                purchaseCounter = m_SharedPreferences.getInt(m_PurchaseCount, 0);
                SharedPreferences.Editor prededitor = m_SharedPreferences.edit();
                prededitor.putInt(m_PurchaseCount, ++purchaseCounter);
                prededitor.apply();
            }
            String purchase = aSkuListIn[i];
            int purchaseState = GameNativeMsgProcessor.IAPPurchaseState.FromInAppBillingResponceCodeToAPPurchaseState(aResponceCode);

            try {
                if (purchase.equals(mainProductPackageName))
                {
                    // Unlock game
                    if (m_bIsUnlocked) {
                        // An unlock SKU seen when the game is already unlocked sends no message
                        // and is not acknowledged again.
                        continue;
                    }
                    m_bIsUnlocked = true;
                    m_GameNativeMsgProcessor.pushMessage(1000);
                    m_GameNativeMsgProcessor.pushMessage(6000, String.valueOf(purchaseState), purchase);


                    int count = m_SharedPreferences.getInt(mainProductPackageName, 0) ;
                    SharedPreferences.Editor editor = m_SharedPreferences.edit();

                    editor.putInt(mainProductPackageName, ++count);
                    editor.apply();

                    // Acknowledge
                    m_BillingService.acknowledge(purchase);
                }
                else
                {
                    // Add tools
                    m_GameNativeMsgProcessor.pushMessage(6000, String.valueOf(purchaseState), purchase);

                }
            } catch(Exception e) {
                e.printStackTrace();
                // A failure for one SKU reports state 11 and the loop goes on with the next one.
                m_GameNativeMsgProcessor.pushMessage(6000,
                        String.valueOf(11), "");
            }
        }
    }

    /**
     * A saved unlock count above 0 restores the unlocked state and tells the native side with
     * message 1000.
     */
    public void loadUnlockState() {

        String productPackageName = getPackageName() + ".unlock";
        int count = m_SharedPreferences.getInt(productPackageName, 0) ;

        // Check unlock count
        if (count > 0)
        {
            // Unlock game
            m_GameNativeMsgProcessor.pushMessage(1000);
            m_bIsUnlocked = true;
        }
    }
    /**
     * commit writes synchronously, unlike the apply calls elsewhere; this method sends no message
     * 1000 and only bumps the counter and sets the flag.
     */
    public void saveUnlockState() {
        String productPackageName = getPackageName()+".unlock";

        int count = m_SharedPreferences.getInt(productPackageName, 0) ;
        ++count;

        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(productPackageName, count);
        editor.commit();

        m_bIsUnlocked = true;
    }

    public boolean isAppRated(){
        // Any positive "never_rate_dialog" value counts as rated; rateDialog uses the same test to
        // skip the dialog.
        if (m_SharedPreferences.getInt("never_rate_dialog", 0) > 0) return true;
        return false;
    }
    public void rateDialog() {
        // Default start page Rate or Game
        if (m_SharedPreferences.getInt("never_rate_dialog", 0) > 0) return;

        Intent rateIntent = new Intent(this, RateAppDialog.class);
        startActivitySafe(this, rateIntent);
    }
    public void PlayAssetDelivelyUI(){
        Intent MainIntent = new Intent(this, PlayAssetDeliveryUI.class);
        startActivitySafe(this, MainIntent);
    }
    /**
     * startActivitySafe does not catch ActivityNotFoundException, so when no app handles the
     * in-app URL the web URL is tried next, and if that also fails it is only logged.
     */
    public void rateApp() {
        try {
            startActivitySafe(this, openIntentForUrl(getResources().getString(R.string.rate_game_inapp_url_google)));
        } catch (ActivityNotFoundException notFound) {
            try {
                startActivitySafe(this, openIntentForUrl(getResources().getString(R.string.rate_game_url_google)));
            } catch (ActivityNotFoundException webNotFound) {
                Log.e(LOG_TAG, webNotFound.toString());
            }
        }
    }

    private Intent openIntentForUrl(String uri){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s", uri)));
        // From API 21 the page opens as a separate document in its own task; both branches add
        // NO_HISTORY so it is not kept in the back stack.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        else
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    public void showPage(String uri) {
        try {
            startActivitySafe(this, openIntentForUrl(uri));
        } catch (ActivityNotFoundException notFound) {
            Log.e(LOG_TAG, notFound.toString());
        }
    }
    /**
     * Offers 1 to 3 open a fixed page and return its URL; any other value opens nothing and
     * returns an empty string.
     */
    public String acceptAdsOffer(int offer){
        String url = "";
        switch (offer){
            case 1:
                showPage("https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer");
                url = "https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer";
                break;
            case 2:
                showPage("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                url = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
                break;
            case 3:
                showPage("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                url = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
                break;
        }
        return url;
    }
    public void showMoreGames(String uri) {
        try {
            // Opens the URL from resources rather than the uri argument, and a missing handler is
            // ignored silently.
            startActivitySafe(this, openIntentForUrl(getResources().getString(R.string.more_games_url_google)));
        } catch (ActivityNotFoundException notFound) {
        }
    }
    public void showZohodesk(){
        ZohoDeskManager.getInstance().registerOrLogin(getGameActivity());
    }

    public void showDominiAppPage(String uri) {
        try {
            startActivitySafe(this, openIntentForUrl(getResources().getString(R.string.more_games_app_url_google)));
        } catch (ActivityNotFoundException notFound) {
        }
    }
    public void sendMail(String email){
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to mail apps; subject and body start empty.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT   , "");
        startActivitySafe(this, Intent.createChooser(i, "Send mail..."));
    }
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mView.onFocusChanged(hasFocus);
    }
    public ViewGroup getLayout(){
        return mLayout;
    }
    public final String TAG = this.getClass().getSimpleName();
    /**
     * The downloader is started before super.onStart, and the observers after it.
     */
    protected void onStart()
    {
        if (null != mObbDownloader) {
            mObbDownloader.onStart();
        }
        super.onStart();
        m_Observable.onStart();
    }
    protected void onPause()
    {
        // super.onPause runs first, then the view, the observers and analytics are paused.
        super.onPause();
        mView.onPause();
        m_Observable.onPause();
        AnalyticsWrapper.onPause(this);
    }
    protected void onResume()
    {
        // On resume the downloader comes first, then super, the view, the observers and analytics.
        if (null != mObbDownloader) {
            mObbDownloader.onResume();
        }
        super.onResume();
        mView.onResume();
        m_Observable.onResume();
        AnalyticsWrapper.onResume(this);
    }
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        m_Observable.onNewIntent(intent);
    }
    protected void onStop()
    {
        if (null != mObbDownloader) {
            mObbDownloader.onStop();
        }
        super.onStop();

        m_Observable.onStop();
    }
    protected void onDestroy()
    {
        super.onDestroy();
        m_Observable.onDestroy();
        AnalyticsWrapper.shutdown(this);

    }
    /**
     * super is not called, so Back does not finish the activity; the native side receives message
     * 1001 instead.
     */
    public void onBackPressed() {
        openQuitDialog();
        m_Observable.onBackPressed();
    }
    public boolean onKeyDown(final int keyCode, KeyEvent event)
    {
        // Menu key is ignored
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        }

        // Every other key goes to the game's input processor and then to the default handling.
        mView.m_GameInputProcessor.onKeyDown(keyCode, event);

        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(final int keyCode, KeyEvent event)
    {
        // Menu key is ignored
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        }

        mView.m_GameInputProcessor.onKeyUp(keyCode, event);

        return super.onKeyUp(keyCode, event);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results, including those of purchase flows and the settings screen, to the
        // registered observers.
        m_Observable.onActivityResult(requestCode, resultCode, data);
        ObbProvider.ObbProviderType obb = ObbProvider.getObbProviderType();
        obb.equals(ObbProvider.ObbProviderType.GOOGLE);

    }
    private void openQuitDialog() {
        m_GameNativeMsgProcessor.pushMessage(1001);
    }

    private static final int PERMISSION_REQUEST_CODE = 1;
        //проверка статуса разрешения, переход в настройки приложения
    private void openApplicationSettings() {
        // Opens the system details page for this app's package; when the user returns, the result
        // arrives in onActivityResult with request code 1.
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResultSafe(this, appSettingsIntent, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Получим результат разрешений из контроллера
        mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Created in onCreate; onRequestPermissionsResult needs it before any permission request
     * finishes.
     */
    public Permission mPermissions;
    /**
     * Chooses the resource path: GOOGLE starts the download client, GOOGLE_PLAY_ASSET_DELIVERY
     * checks the asset state, and any other type calls onObbResourceReady at once.
     */
    public void permissionIsGranted(){
        mView.onViewPermissionReady();
        Log.v(LOG_TAG,"ObbProvider type: "+ObbProvider.getObbProviderTypeString());
        if(ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE){
            mObbDownloader = new GooglePlayObbDownloaderClient();
            mObbDownloader.onCreate();
        }else if(ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE_PLAY_ASSET_DELIVERY){
            mPlayAssetDeliveryService = new PlayAssetDeliveryService(this);
            mPlayAssetDeliveryService.updateAssetState();
        }else{
            onObbResourceReady();
        }
    }

    public void ExiGame(){
        // Отметка, что первый запуск завершён
        if(prefs.getBoolean("firstrun", true)) {
            prefs.edit().putBoolean("firstrun", false).commit();
        }
        try{
            // Ends the whole process, not just the activity, so no later lifecycle callbacks of
            // this activity are reached.
            android.os.Process.killProcess(android.os.Process.myPid());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the game view; the more-games fragment is shown only if it has not already been
     * dismissed in this process.
     */
    public void onObbResourceReady() {
        mView.setVisibility(View.VISIBLE);
        if(!m_bIsMoregamesShown) {
            m_moreGamesFrag.setVisibility(View.VISIBLE);
        }else{
            mView.setMoreGamesShownFlag();
        }
        mView.onObbResourceReady();
    }

    private void printKeyHash() {
        try {
            // Computes a SHA digest of each signing certificate of the named package and logs it
            // in Base64; a missing package or digest algorithm only prints the stack trace.
            PackageInfo info = getPackageManager().getPackageInfo("com.quanevo.mt6", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a fixed call-marker line, returns without action on a null intent and otherwise starts
     * it. It does not catch ActivityNotFoundException, so the callers' catch blocks still receive
     * it.
     */
    public static void startActivityForResultSafe(com.quanevo.bfg.placeholder.GameActivity cc, android.content.Intent intent, int i)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quanevo/bfg/placeholder/GameActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if(intent == null) return;

                cc.startActivityForResult(intent, i);
    }
    /**
     * Same pattern as startActivityForResultSafe, without a request code.
     */
    public static void startActivitySafe(com.quanevo.bfg.placeholder.GameActivity cc, android.content.Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quanevo/bfg/placeholder/GameActivity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) return;

                cc.startActivity(intent);
    }
    public String getGameName(){
        String gName = "Hidden Objects - Spirit Legends 1 (Free To Play)";
        return gName;
    }

    protected static class CommandHandler extends Handler {
        @Override
        public void handleMessage(Message msg)
        {
            // process incoming messages here
        }
    };
    /**
     * doInBackground runs getForGoogle on a worker thread, and onPostExecute runs on the UI thread
     * with its result.
     */
    public class GetGAIDTask extends AsyncTask<String, Integer, String> {
        /**
         * Returns "ERROR" when limit-ad-tracking is on, "false" when the lookup failed with one of
         * the caught exceptions, and the ID otherwise.
         */
        protected String getForGoogle(){
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(
                        com.quanevo.bfg.placeholder.GameActivity.this.getBaseContext());
                if (adInfo!=null && adInfo.isLimitAdTrackingEnabled() == true){
                    return "ERROR";
                }
            }catch (IOException e){
                e.printStackTrace();
            }catch (GooglePlayServicesNotAvailableException ne) {
                ne.printStackTrace();
            }catch (GooglePlayServicesRepairableException re) {
                re.printStackTrace();
            }
            String googleId = (adInfo != null)? adInfo.getId() : "false";
            return googleId;
        }
        /**
         * Returns the ID only when the secure setting limit_ad_tracking is 0; a missing setting
         * reads as 2, so it then returns null, as it also does when tracking is limited.
         */
        protected String getForAmazon(){
                final ContentResolver cr = com.quanevo.bfg.placeholder.GameActivity.this.getContentResolver();
                String amazonId = null;

                // Check if user has opted out of tracking
                if (Settings.Secure.getInt(cr, "limit_ad_tracking", 2) == 0){
                    amazonId = Settings.Secure.getString(cr, "advertising_id");
                }
            return amazonId;
        }
        @Override
        protected String doInBackground(String... urls) {
            String GAId = getForGoogle();
            return GAId;
        }
        protected void onPostExecute(String result) {
            // Null and "ERROR" send nothing, while "false" is still sent as the ID value.
            if (result == null) return;
            if(result!= null && result == "ERROR"){
                return;
            }
            // The ID is appended to the query without encoding. The host is a setting (games.url).
            String realURL = System.getProperty("games.url", "https://games.example/") + "dev/index.php?idfa_counter="+result+"&idfa_platform=google";

            // Sends the built URL, which points at the host from games.url or the built-in default
            // when that property is unset.
            RequestToServer requestToServer = new RequestToServer();
            requestToServer.execute(realURL);
        }
    }
}
