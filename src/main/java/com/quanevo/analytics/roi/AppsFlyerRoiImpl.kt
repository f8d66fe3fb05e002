/*
 * Sets up the AppsFlyer purchase connector for Google Play and logs its in-app purchase validation
 * results. start builds the PurchaseClient and begins observing transactions. stop ends observing
 * on that same client, so start must run first for stop to have any effect. Both sendRevenue
 * overloads do nothing here.
 */
package com.quanevo.analytics.roi

import android.content.Context
import android.util.Log

import com.appsflyer.api.PurchaseClient
import com.appsflyer.api.Store
import com.appsflyer.internal.models.InAppPurchaseValidationResult
import com.appsflyer.internal.models.ProductPurchase
import com.appsflyer.internal.models.ValidationFailureData
import com.quanevo.analytics.AdsDataModel

class AppsFlyerRoiImpl : ROIComputable {

    /**
     * Null until start runs; kept so that stop can reach the client that start began observing.
     */
    private var mAfPurchaseClient: PurchaseClient? = null
    private val TAG = this.javaClass.simpleName
    override fun start(
        context: Context,
        isDebug: Boolean
    ) {
        val builder = PurchaseClient.Builder(
            context,
            Store.GOOGLE
        )
        // Debug builds validate against the sandbox environment.
        builder.setSandbox(isDebug)
        builder.autoLogInApps(true)
        builder.setInAppValidationResultListener(object : PurchaseClient.InAppPurchaseValidationResultListener {
            override fun onResponse(result: MutableMap<String, InAppPurchaseValidationResult>?) {
                // A null map logs nothing; each entry is keyed by purchase token and logs either
                // its product purchase or its failure data.
                result?.entries?.forEach { (key, value) ->
                    val validationResult = value
                    if (validationResult.success) {
                        Log.d(
                            TAG,
                            "[PurchaseConnector]:  Product with Purchase Token${key} was validated successfully"
                        )
                        val productPurchase : ProductPurchase? = validationResult.productPurchase
                        Log.d (TAG, productPurchase.toString())
                    } else{
                        Log.d(TAG, "[PurchaseConnector]:  Product with Purchase Token $key wasn't validated successfully")
                        val receipts : ValidationFailureData? = validationResult.failureData
                        Log.d (TAG, receipts.toString())
                    }
                }
            }

            override fun onFailure(result: String, error: Throwable?) {
                Log.d(TAG, "[PurchaseConnector]: Validation fail: $result")
                // Only the message is logged; the throwable, when present, goes to standard error.
                error?.printStackTrace()
            }
        })

        // Build the purchaseConnector
        mAfPurchaseClient = builder.build()

        mAfPurchaseClient?.startObservingTransactions()
    }

    override fun sendRevenue() {

    }

    override fun sendRevenue(params: AdsDataModel) { }

    override fun stop() {
        mAfPurchaseClient?.stopObservingTransactions()
    }
}
