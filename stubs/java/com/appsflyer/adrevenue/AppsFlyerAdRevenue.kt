// Stand-in for the AppsFlyer ad revenue connector (not served by any registry here): it logs each ad revenue
// as the af_ad_revenue in-app event through the real AppsFlyer SDK.
package com.appsflyer.adrevenue

import android.app.Application
import com.appsflyer.AppsFlyerLib
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork
import java.util.Currency

class AppsFlyerAdRevenue private constructor(val application: Application) {

    class Builder(private val application: Application) {
        fun build(): AppsFlyerAdRevenue = AppsFlyerAdRevenue(application)
    }

    companion object {
        private var instance: AppsFlyerAdRevenue? = null

        @JvmStatic
        fun initialize(adRevenue: AppsFlyerAdRevenue) {
            instance = adRevenue
        }

        @JvmStatic
        fun logAdRevenue(
            monetizationNetwork: String,
            mediationNetwork: MediationNetwork,
            currency: Currency,
            revenue: Double,
            additionalParameters: Map<String, String>?
        ) {
            val adRevenue = instance ?: throw IllegalStateException("AppsFlyerAdRevenue is not initialized")
            val values = HashMap<String, Any>(additionalParameters ?: emptyMap())
            values["monetization_network"] = monetizationNetwork
            values["mediation_network"] = mediationNetwork.value
            values["af_currency"] = currency.currencyCode
            values["af_revenue"] = revenue
            AppsFlyerLib.getInstance().logEvent(adRevenue.application, "af_ad_revenue", values)
        }
    }
}
