/*
 * Wraps one MAX rewarded ad and reports its lifecycle to the game as numeric codes pushed on
 * message channel 8000. It follows the same load, reload and backoff scheme as the interstitial
 * listener, with its own retry counter: a hidden ad or a failed display is reloaded at once, a
 * failed load is retried after a growing delay, and a successful load resets the counter. Beyond
 * the interstitial flow, it reports video start, completion and reward grant. When nothing is
 * ready, showAd also tells the player with a toast.
 */
package com.quanevo.bfg.placeholder.videoAds.AppLovinMax;

import android.os.Handler;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.quanevo.analytics.AdsDataModel;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.Util;

import java.util.concurrent.TimeUnit;

public class AppLovinMaxVideoListener implements MaxRewardedAdListener, MaxAdRevenueListener
{
    private final String TAG = "AppLovinMaxVideoListener";
    private int m_retryAttempt;
    /**
     * Obtained through MaxRewardedAd.getInstance rather than a constructor; it is set once in the
     * constructor and never replaced.
     */
    private MaxRewardedAd m_rewardedAd;

    AppLovinMaxVideoListener () {
        Util.debugLog(TAG, "AppLovinMaxVideoListener with AD Unit: " + "YOUR_REWARDED_AD_UNIT_ID");
        this.m_rewardedAd = MaxRewardedAd.getInstance("YOUR_REWARDED_AD_UNIT_ID", GameActivity.getGameActivity());
        this.m_rewardedAd.setListener(this);
        this.m_rewardedAd.setRevenueListener(this);
    }

    void loadAd() {
        m_rewardedAd.loadAd();
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        Util.debugLog(TAG, "onRewardedVideoStarted");
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(1));
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        Util.debugLog(TAG, "onRewardedVideoCompleted");
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(2));
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Util.debugLog(TAG, "onUserRewarded");
        // The reward is reported only as the code; the MaxReward amount and label are not passed
        // to the game.
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(3));
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Util.debugLog(TAG, "onAdLoaded");

        m_retryAttempt = 0;
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(6));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Util.debugLog(TAG, "onAdDisplayed");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Util.debugLog(TAG, "onAdHidden");
        // Pushes the same code as onRewardedVideoCompleted, so a watched video can report it
        // twice. It then requests the next ad.
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(2));
        m_rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Util.debugLog(TAG, "onAdClicked");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Util.debugLog(TAG, "onAdLoadFailed with error: " + error.toString());
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(5));

        // Example: the first failure waits 2^1 = 2 seconds, the fourth 2^4 = 16 seconds, and any
        // from the sixth on 64 seconds. The counter is shared only with onAdLoaded, which resets
        // it.
        m_retryAttempt++;
        // retry with exponential backoff, capped at 64 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, m_retryAttempt)));
        // The retry runs on the looper of the thread that delivered this callback, because the
        // Handler is created without an explicit looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Util.debugLog(TAG, "onAdDisplayFailed with error: " + error.toString());
        // Reloads and then pushes the same code that showAd uses when no ad is ready.
        m_rewardedAd.loadAd();
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(4));
    }

    public void showAd () {
        Util.debugLog(TAG, "showAd");
        if (m_rewardedAd == null) {
            return;
        }
        // Unlike the interstitial showAd, the not-ready branch also shows a short toast to the
        // player.
        if (!m_rewardedAd.isReady()) {
            GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(8000, String.valueOf(4));
            Toast.makeText(GameActivity.getGameActivity(), "ADS is not available, try again in a few minutes.", Toast.LENGTH_SHORT).show();
        } else {
            m_rewardedAd.showAd();
        }
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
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
        if (App.getApp().getRoiBuilderAds() != null) App.getApp().getRoiBuilderAds().sendRevenue(adsData);
        AnalyticsWrapper.sendRevenueAds(GameActivity.getGameActivity(), adsData);
    }
}
