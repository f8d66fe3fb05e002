// Stand-in for the Amazon Appstore SDK (com.amazon.device:amazon-appstore-sdk, not served here): the app's answer to a receipt.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
