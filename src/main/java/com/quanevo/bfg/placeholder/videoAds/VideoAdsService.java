/*
 * Base contract for an ad backend: Create, onPause and onResume default to doing nothing, while
 * loading and showing must be implemented.
 */
package com.quanevo.bfg.placeholder.videoAds;

public abstract class VideoAdsService
{
    public void Create () {}
    public void onPause () {}
    public void onResume () {}
    public abstract void showVideoAds ();
    public abstract void showVideoAds (String placement);
    public abstract void loadInterstitialAds ();
    public abstract void showInterstitialAds ();
    public abstract void showInterstitialAds (String placementName);
}
