// Stand-in for the AppLovin MAX SDK: the error codes the ad stand-ins report.
package com.applovin.mediation;

public interface MaxErrorCode {
    int UNSPECIFIED = -1;
    int NO_FILL = 204;
    int FULLSCREEN_AD_NOT_READY = -24;
}
