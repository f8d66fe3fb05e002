/*
 * Implements the ad service contract on top of MAX by delegating to two listeners, one for
 * rewarded video and one for interstitials. The game's show and load requests pass straight
 * through. The placement overloads do the same as the no-argument ones, and the interstitial
 * overload only logs the placement name. onPause and onResume keep the inherited no-op behaviour.
 */
package com.quanevo.bfg.placeholder.videoAds.AppLovinMax;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.Util;
import com.quanevo.bfg.placeholder.videoAds.VideoAdsService;

/**
 * MAX-backed service. Both listeners are built in the constructor; their ads start loading once
 * Create has initialized the SDK.
 */
public class AppLovinMaxService extends VideoAdsService
{
    private final String TAG = "AppLovinMaxService";
    private final String MAX_MEDIATION_PROVIDER = "max";
    private Activity m_Activity;
    private AppLovinMaxVideoListener m_VideoListener;
    private AppLovinMaxInterstitialListener m_InterstitialListener;
    private MaxAd m_Ad;

    public AppLovinMaxService (Activity activity) {
        m_Activity = activity;
        // Building the listeners here creates their MAX ad objects at once, so the game activity
        // must already exist when this service is constructed.
        m_VideoListener = new AppLovinMaxVideoListener();
        m_InterstitialListener = new AppLovinMaxInterstitialListener();
    }

    @Override
    public void Create () {
        App app = App.getApp();
        // The mediation provider is set on the SDK instance before initializeSdk is called.
        AppLovinSdk.getInstance(app).setMediationProvider(MAX_MEDIATION_PROVIDER);
        AppLovinSdk.initializeSdk(app, new com.applovin.sdk.AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // The first load of both ad types happens only after the SDK reports it is
                // initialised. A loadInterstitialAds call made before that reaches the
                // interstitial ad directly.
                m_VideoListener.loadAd();
                m_InterstitialListener.loadAd();
            }
        });
    }

    @Override
    public void loadInterstitialAds () {
        Util.debugLog(TAG, "loadInterstitialAds");
        m_InterstitialListener.loadAd();
    }

    @Override
    public void showVideoAds () {
        Util.debugLog(TAG, "showVideoAds");
        m_VideoListener.showAd();
    }

    @Override
    public void showVideoAds (String placement) {
        Util.debugLog(TAG, "showVideoAds");
        m_VideoListener.showAd();
    }

    @Override
    public void showInterstitialAds () {
        Util.debugLog(TAG, "showInterstitialAds");
        m_InterstitialListener.showAd();
    }

    @Override
    public void showInterstitialAds (String placementName) {
        Util.debugLog(TAG, "showInterstitialAds with placement: " + placementName);
        m_InterstitialListener.showAd();
    }
}
