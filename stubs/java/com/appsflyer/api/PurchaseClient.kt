// Stand-in for the AppsFlyer purchase connector (not served by any registry here). While observing, each
// purchase reported through onPurchase is logged as an AppsFlyer in-app event (af_purchase) through the real
// AppsFlyer SDK; the validation result is that event being handed on, or the failure to do so.
package com.appsflyer.api

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.appsflyer.internal.models.InAppPurchaseValidationResult
import com.appsflyer.internal.models.ProductPurchase
import com.appsflyer.internal.models.ValidationFailureData

class PurchaseClient private constructor(private val builder: Builder) {

    interface InAppPurchaseValidationResultListener {
        fun onResponse(result: MutableMap<String, InAppPurchaseValidationResult>?)
        fun onFailure(result: String, error: Throwable?)
    }

    class Builder(val context: Context, val store: Store) {
        var sandbox = false
        var logInApps = false
        var listener: InAppPurchaseValidationResultListener? = null

        fun setSandbox(sandbox: Boolean): Builder = apply { this.sandbox = sandbox }
        fun autoLogInApps(log: Boolean): Builder = apply { logInApps = log }
        fun setInAppValidationResultListener(listener: InAppPurchaseValidationResultListener): Builder =
            apply { this.listener = listener }
        fun build(): PurchaseClient = PurchaseClient(this)
    }

    var isObserving = false
        private set

    fun startObservingTransactions() {
        isObserving = true
        observing.add(this)
    }

    fun stopObservingTransactions() {
        isObserving = false
        observing.remove(this)
    }

    private fun onPurchase(productId: String, purchaseToken: String, price: Double, currency: String) {
        if (!builder.logInApps) return
        val purchase = ProductPurchase(productId, purchaseToken)
        try {
            AppsFlyerLib.getInstance().logEvent(builder.context, "af_purchase",
                mapOf("af_content_id" to productId, "af_revenue" to price, "af_currency" to currency))
            builder.listener?.onResponse(mutableMapOf(purchaseToken to InAppPurchaseValidationResult(true, purchase, null)))
        } catch (e: RuntimeException) {
            builder.listener?.onResponse(mutableMapOf(purchaseToken to
                InAppPurchaseValidationResult(false, null, ValidationFailureData(-1, e.toString()))))
        }
    }

    companion object {
        private val observing = mutableListOf<PurchaseClient>()

        /** Called by the billing library stand-in when the store completes a purchase. */
        @JvmStatic
        fun purchaseCompleted(productId: String, purchaseToken: String, price: Double, currency: String) {
            observing.toList().forEach { it.onPurchase(productId, purchaseToken, price, currency) }
        }
    }
}
