/*
 * Reports ad impression revenue to the AppsFlyer ad revenue SDK, tagged as AppLovin MAX mediation;
 * start must run first to initialize the SDK.
 */
package com.quanevo.analytics.roi.ads

import android.app.Application
import android.content.Context

import com.appsflyer.adrevenue.AppsFlyerAdRevenue
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork
import com.quanevo.analytics.AdsDataModel
import com.quanevo.analytics.roi.ROIComputable

import java.util.Currency
import java.util.Locale

class AppsFlyerAdsAppLovinImpl : ROIComputable {

    private val TAG = this.javaClass.simpleName
    override fun start(
        context: Context,
        isDebug: Boolean
    ) {
        // applicationContext is cast to Application, which the ad revenue builder takes.
        val application = context.applicationContext as Application
        AppsFlyerAdRevenue.initialize(AppsFlyerAdRevenue.Builder(application).build())
    }

    override fun sendRevenue(params: AdsDataModel) {
        // The ad unit name travels as the ad_unit custom parameter; the currency comes from the US
        // locale.
        val customParams = mapOf("ad_unit" to params.adUnitName)
        AppsFlyerAdRevenue.logAdRevenue(
            params.adPlatform,
            MediationNetwork.applovinmax,
            Currency.getInstance(Locale.US),
            params.value,
            customParams
        )
    }

    override fun sendRevenue() {
    }

    override fun stop() {
    }
}
