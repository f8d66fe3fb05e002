/*
 * Wraps one MAX interstitial ad and reports its lifecycle to the game by pushing numeric codes on
 * message channel 8000 through the game activity's native message processor. Loading starts from
 * loadAd, and from then on the listener keeps itself stocked: a hidden ad or a failed display
 * triggers an immediate reload, and a failed load schedules a delayed retry. m_retryAttempt is the
 * only state shared between callbacks; onAdLoaded resets it and onAdLoadFailed grows it to set the
 * retry delay. Paid-revenue events are forwarded to the analytics layers.
 */
package com.quanevo.bfg.placeholder.videoAds.AppLovinMax;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.quanevo.analytics.AdsDataModel;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.Util;

import java.util.concurrent.TimeUnit;

public class AppLovinMaxInterstitialListener implements MaxAdListener, MaxAdRevenueListener
{
    private final String TAG = "AppLovinMaxInterstitialListener";
    /**
     * Count of consecutive failed loads since the last successful one; it sets the retry delay.
     */
    private int m_retryAttempt;
    private MaxInterstitialAd m_interstitialAd;

    /**
     * Needs the game activity to exist already, because the ad is built against it; loadAd starts
     * loading once the SDK is initialised.
     */
    AppLovinMaxInterstitialListener () {
        Util.debugLog(TAG, "AppLovinMaxInterstitialListener with AD Unit: " + "0000000000000000");
        this.m_interstitialAd = new MaxInterstitialAd("0000000000000000", GameActivity.getGameActivity());
        this.m_interstitialAd.setListener(this);
        m_interstitialAd.setRevenueListener(this);
    }

    void loadAd() {
        m_interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Util.debugLog(TAG, "onAdLoaded");

        // Resetting here makes the next failure start the backoff from 2 seconds again.
        m_retryAttempt = 0;
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(15));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Util.debugLog(TAG, "onAdDisplayed");
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(11));
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Util.debugLog(TAG, "onAdHidden");
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(12));
        // Requests the next ad as soon as this one closes, so a later showAd can find it ready.
        m_interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Util.debugLog(TAG, "onAdClicked");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Util.debugLog(TAG, "onAdLoadFailed with error: " + error.toString());
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(14));
        // Example: the third failure in a row waits 2^3 = 8 seconds, and the sixth and every later
        // one wait 2^6 = 64 seconds. The no-argument Handler posts to the looper of the thread
        // that delivered this callback.
        m_retryAttempt++;
        // retry with exponential backoff, capped at 64 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, m_retryAttempt)));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Util.debugLog(TAG, "onAdDisplayFailed with error: " + error.toString());
        // Reloads before reporting, and reports the same code that showAd uses when no ad is
        // ready.
        m_interstitialAd.loadAd();
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(14));
    }

    public void showAd () {
        Util.debugLog(TAG, "showAd");
        if (m_interstitialAd == null) {
            return;
        }
        // Code 14 is pushed and nothing is shown when no ad is ready; onAdDisplayed reports 11.
        if (!m_interstitialAd.isReady()) {
            GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(14));
            return;
        }
        m_interstitialAd.showAd();
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        // Revenue is reported with the currency fixed as USD and the mediator named appLovin.
        double revenue = ad.getRevenue();
        String network = ad.getNetworkName();
        String adFormat = ad.getFormat().getLabel();
        String adUnit = ad.getAdUnitId();
        String currency = "USD";

        AdsDataModel adsData = new AdsDataModel(
                "appLovin",
                network,
                adFormat,
                adUnit,
                revenue,
                currency
        );
        // The ROI builder is optional and skipped when absent; AnalyticsWrapper is called either
        // way.
        if (App.getApp().getRoiBuilderAds() != null) App.getApp().getRoiBuilderAds().sendRevenue(adsData);
        AnalyticsWrapper.sendRevenueAds(GameActivity.getGameActivity(), adsData);
    }
}
