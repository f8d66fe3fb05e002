// Stand-in for the AppsFlyer purchase connector's result models (the connector is not served by any registry here).
package com.appsflyer.internal.models

data class ProductPurchase(val productId: String, val purchaseToken: String)

data class ValidationFailureData(val status: Int, val description: String)

data class InAppPurchaseValidationResult(
    val success: Boolean,
    val productPurchase: ProductPurchase?,
    val failureData: ValidationFailureData?
)
