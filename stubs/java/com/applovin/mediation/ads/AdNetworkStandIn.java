// Stand-in for the ad networks behind AppLovin MAX: it holds no ads of its own; a test's own call gives it one
// ad for an ad unit, with the network name and revenue the test hands it, which the next load of that unit takes.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class AdNetworkStandIn {
    private static final Map<String, ArrayDeque<String[]>> inventory = new HashMap<>();

    /** Test-facing: one ad for adUnitId from networkName, paying revenue when shown. */
    public static synchronized void fill(String adUnitId, String networkName, double revenue) {
        inventory.computeIfAbsent(adUnitId, k -> new ArrayDeque<>()).add(new String[] {networkName, String.valueOf(revenue)});
    }

    static synchronized MaxAd take(String adUnitId, MaxAdFormat format) {
        ArrayDeque<String[]> ads = inventory.get(adUnitId);
        String[] ad = ads == null ? null : ads.poll();
        if (ad == null) return null;
        double revenue = Double.parseDouble(ad[1]);
        return new MaxAd() {
            @Override public MaxAdFormat getFormat() { return format; }
            @Override public String getAdUnitId() { return adUnitId; }
            @Override public String getNetworkName() { return ad[0]; }
            @Override public double getRevenue() { return revenue; }
        };
    }
}
