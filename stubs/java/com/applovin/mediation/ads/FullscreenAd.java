// Stand-in for the AppLovin MAX SDK: what interstitial and rewarded ads share. Loading needs the SDK initialised
// and an ad from AdNetworkStandIn; showing a loaded ad reports display, revenue, (reward) and hide in that order
// on the main thread, showing one that is not ready reports a display failure.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.sdk.AppLovinSdk;

abstract class FullscreenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        boolean initialized = AppLovinSdk.isInitialized();
        main.post(() -> {
            MaxAd ad = initialized ? AdNetworkStandIn.take(adUnitId, format) : null;
            if (ad == null) {
                listener.onAdLoadFailed(adUnitId, initialized ? error(MaxErrorCode.NO_FILL, "No fill")
                        : error(MaxErrorCode.UNSPECIFIED, "SDK not initialized"));
            } else {
                loaded = ad;
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        main.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, error(MaxErrorCode.FULLSCREEN_AD_NOT_READY, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            shown(ad);
            listener.onAdHidden(ad);
        });
    }

    void shown(MaxAd ad) {
    }

    private static MaxError error(int code, String message) {
        return new MaxError() {
            @Override public int getCode() { return code; }
            @Override public String getMessage() { return message; }
            @Override public String toString() { return "MaxError{code=" + code + ", message=" + message + "}"; }
        };
    }
}
