/*
 * Turns the consent flags into AppsFlyer consent data and hands it to the AppsFlyerLib singleton;
 * context is not used.
 */
package com.quanevo.analytics.dma

import android.content.Context

import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerLib

class AppsFlyerDmaImpl : DMAComputable {
    override fun start(
        context: Context,
        isGdprStatus: Boolean,
        isAdsPersonalization: Boolean
    ) {
        val consentData =
            if (isGdprStatus) {
                // isGdprStatus is always true in this branch, so only isAdsPersonalization varies.
                AppsFlyerConsent.forGDPRUser(
                    isGdprStatus,
                    isAdsPersonalization
                )
            } else {
                AppsFlyerConsent.forNonGDPRUser()
            }

        AppsFlyerLib.getInstance()
            .setConsentData(consentData)
    }
}
