// Stand-in for the Google Mobile Ads SDK (play-services-ads is not served here): an ad service is not rebuilt;
// initialize only records that it was called.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
