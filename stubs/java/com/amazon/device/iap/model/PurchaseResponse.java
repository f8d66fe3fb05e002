// Stand-in for the Amazon Appstore SDK (com.amazon.device:amazon-appstore-sdk, not served here): the answer to purchase.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, PENDING, NOT_SUPPORTED }

    private final RequestStatus status;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus status, Receipt receipt) {
        this.status = status;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    /** Null unless the purchase succeeded. */
    public Receipt getReceipt() {
        return receipt;
    }
}
