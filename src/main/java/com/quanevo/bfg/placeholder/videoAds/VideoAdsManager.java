/*
 * Bridges the game to the ad backend as an activity observer: onCreate builds the MAX-backed
 * service and starts it, and the pause and resume hooks forward to it. Every show request is
 * posted to the UI thread with runOnUiThread, so the game can call from any thread.
 * loadInterstitialAds runs on the calling thread instead.
 */
package com.quanevo.bfg.placeholder.videoAds;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.billing.ActivityObserver;
import com.quanevo.bfg.placeholder.videoAds.AppLovinMax.AppLovinMaxService;

public class VideoAdsManager extends ActivityObserver
{
    /**
     * Null until onCreate runs. Every other method dereferences it, so onCreate must come first.
     */
    private VideoAdsService m_VideoAdsService;

    @Override
    public void onCreate () {
        m_VideoAdsService = new AppLovinMaxService(GameActivity.getGameActivity());
        // Create starts SDK initialisation; ads begin loading only when it completes.
        m_VideoAdsService.Create();
    }

    @Override
    public void onPause () {
        m_VideoAdsService.onPause();
    }

    @Override
    public void onResume() {
        m_VideoAdsService.onResume();
    }

    public void showVideoAds () {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_VideoAdsService.showVideoAds();
            }
        });
    }

    public void showVideoAds (String placement) {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_VideoAdsService.showVideoAds(placement);
            }
        });
    }

    public void loadInterstitialAds () {
        m_VideoAdsService.loadInterstitialAds();
    }

    public void showInterstitialAds (String placementName) {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_VideoAdsService.showInterstitialAds(placementName);
            }
        });
    }

    public void showInterstitialAds () {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_VideoAdsService.showInterstitialAds();
            }
        });
    }
}
