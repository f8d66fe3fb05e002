// Stand-in for the AppLovin MAX SDK: one loaded ad, as the listeners read it.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();
    String getAdUnitId();
    String getNetworkName();
    double getRevenue();
}
