// Stand-in for the AppLovin MAX SDK: events of a rewarded ad (the video start/complete callbacks are deprecated
// in MAX 11 and the stand-in network does not call them).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);
    void onRewardedVideoCompleted(MaxAd ad);
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
